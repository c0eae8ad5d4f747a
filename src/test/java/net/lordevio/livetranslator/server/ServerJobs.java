/*
 * Holds the dedicated-server tests that both loaders share. A subclass's @BeforeAll calls start,
 * which makes a temporary world whose config uses a free port with autoStart off, then launches
 * the server with Alice as op. Plain lines are console commands, "Name: ..." lines act as that
 * player, and each printed line is prefixed with who sees it. Tests run in @Order sequence on one
 * server, each relying on the translator state and player settings that earlier ones leave.
 */
package net.lordevio.livetranslator.server;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import net.lordevio.livetranslator.HostRun;
import net.lordevio.livetranslator.TestSupport;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.minecraft.server.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The dedicated server's jobs, run through the stand-in server as its owner and players would; subclasses pick the loader. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class ServerJobs {
    /**
     * These fields are static so launch can start the same world again after a stop and the
     * subclasses can read port.
     */
    static String loader;
    static Path world;
    static int port;
    static HostRun server;

    static void start(String loaderName) throws Exception {
        loader = loaderName;
        world = Files.createTempDirectory("lt-server-" + loader);
        port = TestSupport.freePort();
        TestSupport.writeConfig(world, port, false);
        server = launch();
    }

    static HostRun launch() throws Exception {
        // Returns only after the startup line, so commands can be sent right away.
        return new HostRun(Main::run, "--loader", loader, "--world", world.toString(), "--ops", "Alice").expect("[Server] Done");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        TranslatorManager.stopTranslator();
        TestSupport.killServerProcesses();
    }

    static void turnTranslator(boolean on) {
        // The command is sent from the console, and the wait is on TranslationSettings in this JVM
        // rather than on a printed line.
        server.send("lts translator " + (on ? "on" : "off"));
        TestSupport.await(() -> TranslationSettings.getTranslationEnabled() == on, "translator " + on);
    }

    /** What stopping the server does to the translator it started, on this loader. */
    abstract void afterStopTranslatorIsStopped();

    @Test
    @Order(1)
    void statusForTheConsoleAndForAPlayer() {
        server.run("livetranslatorserver", "[Server] [LiveTranslator] Global translator: OFF");
        server.run("Alice: /lts", "[Alice] [LiveTranslator] ", "Global translator: OFF", "Your translations: DISABLED", "Your language: en");
    }

    @Test
    @Order(2)
    void translatorSwitchNeedsPermissionAndTellsTheOpItsProgress() {
        // Bob is not an op, so the switch is unknown to him, yet the bare status command still
        // answers.
        server.run("Bob: /lts translator on", "[Bob] Unknown or incomplete command");
        server.run("Bob: /lts translator", "[Bob] [LiveTranslator] Global translator: OFF");
        server.run("Alice: /lts translator on", "[Alice] Translator is LOADING", "[Alice] Checking Python installation.",
                "[Alice] Setting up Python virtual environment.", "[Alice] Installing Python dependencies.",
                "[Alice] Starting Python translation server...", "[Alice] Translator is ON");
        server.run("Alice: /lts translator on", "[Alice] [LiveTranslator] Translator is already ON");
        turnTranslator(false);
        server.run("lts translator off", "[Server] [LiveTranslator] Translator is already OFF");
        turnTranslator(true);
        // Progress messages go only to the op who switched the translator on.
        assertFalse(server.printed("[Bob] Translator is"));
    }

    @Test
    @Order(3)
    void playersChooseTheirTranslations() {
        server.run("Alice: /lts enable", "[Alice] [LiveTranslator] Your translations: ENABLED");
        server.run("Alice: /lts language es", "[Alice] [LiveTranslator] Your language is now: es");
        server.run("Alice: /lts language", "[Alice] [LiveTranslator] Your language: es");
        server.run("Carol: /lts enable", "[Carol] [LiveTranslator] Your translations: ENABLED");
        server.run("Carol: /lts language fr", "Your language is now: fr");
        server.run("Dave: /lts disable", "[Dave] [LiveTranslator] Your translations: DISABLED");
        // The console has no personal translations, so enable is unknown there.
        server.run("lts enable", "[Server] Unknown or incomplete command");
    }

    @Test
    @Order(4)
    void chatIsTranslatedForEachPlayer() {
        // Bob and Dave get the English right away, while Alice's and Carol's copies come tagged
        // [en] with the original on hover and are awaited in any order.
        server.run("Bob: hello friends", "[Bob] <Bob> hello friends", "[Dave] <Bob> hello friends");
        server.awaitPrinted("[Alice] [en] <Bob> hola amigos [hover: hello friends]");
        server.awaitPrinted("[Carol] [en] <Bob> bonjour amis [hover: hello friends]");

        // With the translator off, every player gets the original.
        turnTranslator(false);
        server.send("Bob: good morning");
        server.awaitPrinted("[Alice] <Bob> good morning");
        server.awaitPrinted("[Carol] <Bob> good morning");
    }

    @Test
    @Order(5)
    void translationServerGoneWhileOnStillDeliversTheOriginal() {
        turnTranslator(true);
        // Kills the backend while the translator is on; players still get the original, and the
        // translator turns itself off.
        TestSupport.killServerProcesses();

        server.send("Bob: thanks");
        server.awaitPrinted("[Alice] <Bob> thanks");
        server.awaitPrinted("[Carol] <Bob> thanks");
        TestSupport.await(() -> !TranslationSettings.getTranslationEnabled(), "translator off");
    }

    @Test
    @Order(6)
    void stoppingStopsTheTranslatorAndSettingsOutliveARestart() throws Exception {
        turnTranslator(true);
        // Stops the server, checks the loader's own handling of the translator, then starts the
        // same world again; the choices made in order 3 must still be there.
        server.run("stop", "[Server] Stopped");
        afterStopTranslatorIsStopped();
        server.close();

        server = launch();
        server.run("Alice: /lts", "Your translations: ENABLED", "Your language: es");
        server.run("Carol: /lts", "Your translations: ENABLED", "Your language: fr");
        server.run("Dave: /lts", "Your translations: DISABLED");
    }
}
