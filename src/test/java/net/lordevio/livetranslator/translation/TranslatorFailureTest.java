/*
 * Checks that a translator start which cannot finish ends in an ERROR event with the state back at
 * OFF, and that init alone starts the translator when autostart is on. The tests run in their
 * declared order and share one RuntimeConfig object, so each test's edits to its fields carry into
 * the next: test 3 keeps the python path set in test 2. startGame builds a temporary game folder
 * and config once, and registers the state updater and the recorder on the event bus. clear
 * empties the recorder before each test, so types() lists only that test's events unless a test
 * clears it again.
 */
package net.lordevio.livetranslator.translation;

import static net.lordevio.livetranslator.event.TranslatorEvent.Type.ERROR;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.MODEL_DOWNLOAD_PROGRESS;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.TRANSLATOR_READY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.TestSupport;
import net.lordevio.livetranslator.config.RuntimeConfig;
import net.lordevio.livetranslator.config.RuntimeConfigBootstrap;
import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.event.TranslatorStateUpdater;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.settings.TranslationSettings.TranslatorState;
import net.lordevio.livetranslator.utility.ModDataFolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TranslatorFailureTest {
    /**
     * Static so that the bus registration in startGame and every test see the same recorder; test
     * 2 also clears it partway through.
     */
    static final TestSupport.Recorder recorder = new TestSupport.Recorder();
    static Path gameDir;
    static RuntimeConfig cfg;

    @BeforeAll
    static void startGame() throws Exception {
        gameDir = Files.createTempDirectory("lt-failure");
        TestSupport.writeConfig(gameDir, TestSupport.freePort(), false);
        // The data folder must be set up before init, because init reads its config from
        // ModDataFolder.get().
        ModDataFolder.setup(gameDir.resolve("config"), "livetranslator");
        cfg = RuntimeConfigBootstrap.init(ModDataFolder.get());
        Services.setRuntimeConfig(cfg);
        TranslatorEventBus.register(new TranslatorStateUpdater());
        TranslatorEventBus.register(recorder);
    }

    @BeforeEach
    void clear() {
        recorder.events.clear();
    }

    @AfterAll
    static void stopTranslator() {
        // Stops the translator that test 3 leaves running, so it does not outlive the class.
        TranslatorManager.stopTranslator();
    }

    @Test
    @Order(1)
    void pythonThatCannotRunEndsInError() {
        // Points at a path that cannot exist, and the assertion expects the error message to name
        // that path.
        cfg.python.executable = "/no/such/python3";
        TranslationSettings.toggleTranslator(true);

        TranslatorEvent error = recorder.await(ERROR);
        assertTrue(error.getMessage().contains("/no/such/python3"), error.getMessage());
        assertEquals(TranslatorState.OFF, TranslationSettings.getTranslatorState());
    }

    @Test
    @Order(2)
    void missingModelFolderTriesTheDownloadAndEndsInError() {
        // A real interpreter gets the start past the python step, so the failure now comes from
        // the models; this assumes /usr/bin/python3 exists on the machine running the tests.
        cfg.python.executable = "/usr/bin/python3";
        // The test never creates this folder, which makes the start attempt a model download.
        cfg.models.path = gameDir.resolve("no-models").toString();
        TranslationSettings.toggleTranslator(true);

        TranslatorEvent error = recorder.await(ERROR);
        assertTrue(recorder.types().contains(MODEL_DOWNLOAD_PROGRESS));
        assertFalse(error.getMessage().isBlank());
        assertEquals(TranslatorState.OFF, TranslationSettings.getTranslatorState());
        // TRANSLATOR_READY must not have been sent at any point during the failed start, not only
        // at its end.
        assertFalse(recorder.types().contains(TRANSLATOR_READY));

        // the folder the failed download left is not taken as the model: the next start downloads again
        recorder.events.clear();
        TranslationSettings.toggleTranslator(true);
        recorder.await(ERROR);
        assertTrue(recorder.types().contains(MODEL_DOWNLOAD_PROGRESS));
    }

    @Test
    @Order(3)
    void autoStartStartsTheTranslatorFromInit() {
        // Switches to the model folder kept in the repository, so this start can succeed where
        // test 2 failed.
        cfg.models.path = TestSupport.REPO.resolve("stubs/models").toString();
        cfg.translator.autoStart = true;
        // No toggleTranslator call here: reaching READY proves that init started the translator
        // because autoStart is true.
        TranslatorManager.init();

        recorder.await(TRANSLATOR_READY);
        assertEquals(TranslatorState.ON, TranslationSettings.getTranslatorState());
    }
}
