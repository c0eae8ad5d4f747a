/*
 * Runs the translator against a real python server through each way of turning it on and off. The
 * first start, with nothing set up, creates the venv, writes server.py and launches a server.
 * Turning off kills that child process. A start that finds a server already answering on the port
 * adopts it instead, and turning off still shuts it down. A server killed while on makes the next
 * translate return null and turns the state OFF with an error. Order matters: test 2 expects test
 * 1's server to still be alive, and test 3 launches that venv's python and server.py by hand. No
 * BeforeEach clears the recorder; only turnOnAndWait does.
 */
package net.lordevio.livetranslator.translation;

import static net.lordevio.livetranslator.event.TranslatorEvent.Type.DEPENDENCIES_INSTALL_START;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.DEPENDENCY_CHECK_START;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.ENV_SETUP_START;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.ERROR;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.SERVER_ADOPTED;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.SERVER_STARTING;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.STOPPED;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.TRANSLATOR_READY;
import static net.lordevio.livetranslator.event.TranslatorEvent.Type.TRANSLATOR_START;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.TestSupport;
import net.lordevio.livetranslator.config.RuntimeConfigBootstrap;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.event.TranslatorStateUpdater;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.settings.TranslationSettings.TranslatorState;
import net.lordevio.livetranslator.utility.ModDataFolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TranslatorOnOffTest {
    static final TestSupport.Recorder recorder = new TestSupport.Recorder();
    /**
     * Kept in a field because test 3 starts its own server on this port, and several tests probe
     * it with TestSupport.answers.
     */
    static int port;

    @BeforeAll
    static void startGame() throws Exception {
        Path gameDir = Files.createTempDirectory("lt-translator");
        port = TestSupport.freePort();
        TestSupport.writeConfig(gameDir, port, false);
        ModDataFolder.setup(gameDir.resolve("config"), "livetranslator");
        Services.setRuntimeConfig(RuntimeConfigBootstrap.init(ModDataFolder.get()));
        TranslatorEventBus.register(new TranslatorStateUpdater());
        TranslatorEventBus.register(recorder);
    }

    @AfterAll
    static void stopTranslator() {
        TranslatorManager.stopTranslator();
        // Kills any server still running after the stop, so none outlives the test class.
        TestSupport.killServerProcesses();
    }

    /**
     * Clears the recorder first, so tests 1 and 3 can compare types() against the exact event list
     * of this start alone.
     */
    private static void turnOnAndWait() {
        recorder.events.clear();
        TranslationSettings.toggleTranslator(true);
        recorder.await(TRANSLATOR_READY);
        assertEquals(TranslatorState.ON, TranslationSettings.getTranslatorState());
    }

    @Test
    @Order(1)
    void onWithNothingRunningSetsUpPythonAndStartsTheServer() {
        turnOnAndWait();

        // The full setup path, taken when neither a venv nor a running server exists; test 3
        // expects the shorter adopt path instead.
        assertEquals(List.of(TRANSLATOR_START, DEPENDENCY_CHECK_START, ENV_SETUP_START, DEPENDENCIES_INSTALL_START, SERVER_STARTING, TRANSLATOR_READY),
                recorder.types());
        // Test 3 relies on these files to launch the external server.
        assertTrue(Files.isDirectory(ModDataFolder.get().resolve("venv")));
        assertTrue(Files.exists(ModDataFolder.get().resolve("ctranslate2/server.py")));

        // In the two-argument form the second argument is the target, and the source language
        // comes back detected: "hello friends" to "es" reports "en".
        Translator.TranslationResult detected = TranslatorManager.translate("hello friends", "es");
        assertEquals("hola amigos", detected.translatedText());
        assertEquals("en", detected.detectedSourceLang());

        // In the three-argument form the third argument is returned as the source unchanged, as
        // the next line shows with "de", which does not match the English text.
        Translator.TranslationResult given = TranslatorManager.translate("hola amigos", "en", "es");
        assertEquals("hello friends", given.translatedText());
        assertEquals("es", given.detectedSourceLang());
        assertEquals("de", TranslatorManager.translate("hello friends", "en", "de").detectedSourceLang());

        // One text goes to several targets, and the map is keyed by target code.
        Map<String, Translator.TranslationResult> batch = TranslatorManager.translateBatch("hello friends", List.of("es", "fr", "de"));
        assertEquals("hola amigos", batch.get("es").translatedText());
        assertEquals("bonjour amis", batch.get("fr").translatedText());
        assertEquals("hallo Freunde", batch.get("de").translatedText());
    }

    @Test
    @Order(2)
    void offEndsTheOwnServerProcess() {
        // Expects the JVM to have exactly one child process, the server that test 1 started, so
        // any other child started by the test run would break this count.
        List<ProcessHandle> servers = ProcessHandle.current().children().toList();
        assertEquals(1, servers.size());

        // Nothing is awaited after this call, so the STOPPED event, the OFF state and the dead
        // process must all be in place by the time toggleTranslator returns.
        TranslationSettings.toggleTranslator(false);

        assertTrue(recorder.types().contains(STOPPED));
        assertEquals(TranslatorState.OFF, TranslationSettings.getTranslatorState());
        assertFalse(servers.get(0).isAlive());
        assertFalse(TestSupport.answers(port));
    }

    @Test
    @Order(3)
    void onAdoptsARunningServerAndOffShutsItDown() throws Exception {
        // Starts a server as a child of the test JVM but outside TranslatorManager, using test 1's
        // venv and server script with the repository's stub model on the shared port.
        ProcessBuilder pb = new ProcessBuilder(ModDataFolder.get().resolve("venv/bin/python").toString(),
                ModDataFolder.get().resolve("ctranslate2/server.py").toString(),
                TestSupport.REPO.resolve("stubs/models/ctranslate2/models/m2m100_418M_ct2_int8").toString(), "--port", String.valueOf(port));
        // Output is discarded so that an unread pipe cannot fill up and block the server.
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process external = pb.start();
        // Waits until the port answers, so the start below finds a server already running.
        TestSupport.await(() -> TestSupport.answers(port), "the external server");

        turnOnAndWait();
        // No dependency check, setup or server start: an answering port is adopted directly.
        assertEquals(List.of(TRANSLATOR_START, SERVER_ADOPTED, TRANSLATOR_READY), recorder.types());
        // The external process is still the only child, which shows that adopting started no
        // process of its own.
        assertEquals(List.of(external.pid()), ProcessHandle.current().children().map(ProcessHandle::pid).toList());
        assertEquals("hola amigos", TranslatorManager.translate("hello friends", "es").translatedText());

        TranslationSettings.toggleTranslator(false);
        // Turning off shuts down even the adopted server; the test allows it up to 10 seconds to
        // exit.
        assertTrue(external.waitFor(10, TimeUnit.SECONDS));
        assertFalse(TestSupport.answers(port));
        assertEquals(TranslatorState.OFF, TranslationSettings.getTranslatorState());
    }

    @Test
    @Order(4)
    void serverDyingWhileOnTurnsTheTranslatorOffAtTheNextTranslation() {
        turnOnAndWait();
        // Kills the server without telling the manager, so the state is still ON until the next
        // translation.
        TestSupport.killServerProcesses();

        // The dead server turns up at this call, which returns null instead of throwing.
        assertNull(TranslatorManager.translate("hello", "es"));

        assertTrue(recorder.await(ERROR).getMessage().contains("unreachable"));
        assertEquals(TranslatorState.OFF, TranslationSettings.getTranslatorState());
    }

}
