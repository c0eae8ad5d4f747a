/*
 * Holds the client tests that both loaders share. A subclass's @BeforeAll calls start, which
 * writes a config on a free port with autoStart off, launches the client as Steve with the de_de
 * locale and waits until it has joined. Tests then run in @Order sequence against that one client,
 * each relying on the state earlier ones leave, such as the translator ON after order 2 and
 * incoming language en after order 3. Each step sends a chat line or command and waits for the
 * printed texts in order.
 */
package net.lordevio.livetranslator.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import net.lordevio.livetranslator.HostRun;
import net.lordevio.livetranslator.TestSupport;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The client's jobs, run through the stand-in game client as a player would; FabricClientTest and ForgeClientTest pick the loader. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class ClientJobs {
    static HostRun client;

    static void start(String loader) throws Exception {
        Path gameDir = Files.createTempDirectory("lt-client-" + loader);
        TestSupport.writeConfig(gameDir, TestSupport.freePort(), false);
        client = new HostRun(Main::run, "--loader", loader, "--username", "Steve", "--gameDir", gameDir.toString(), "--lang", "de_de");
        client.expect("[Client] Joined the loopback server as Steve");
    }

    @AfterAll
    static void quit() throws Exception {
        client.close();
        // The client runs in this JVM, so its translator is stopped here as well.
        TranslatorManager.stopTranslator();
    }

    @Test
    @Order(1)
    void statusCommandAndItsAlias() {
        // Each text must follow the previous one, so the report's order is checked too; status is
        // OFF because the config has autoStart false.
        client.run("/livetranslator", "[Chat] [LiveTranslator] ", "Translator status: OFF", "Current model: m2m100_418M_ct2_int8",
                "Incoming language translation", "Status: ON", "Language: en", "Outgoing language translation", "Status: OFF",
                "Use incoming language as source: OFF", "Shortcut (@lang) enabled: ON");
        client.run("/ltc", "Translator status: OFF");
        client.run("/ltc bogus", "[Chat] Unknown or incomplete command");
    }

    @Test
    @Order(2)
    void translatorTurnsOnWithProgressAndOff() {
        client.run("/livetranslator off", "[Chat] [LiveTranslator] Translator is already OFF");
        // Turning on must print each setup step in this order, and later tests rely on the
        // translator staying ON.
        client.run("/livetranslator on", "[Chat] Translator is LOADING", "Checking Python installation.",
                "Setting up Python virtual environment.", "Installing Python dependencies.", "Starting Python translation server...",
                "[Chat] Translator is ON");
        client.run("/ltc on", "[Chat] [LiveTranslator] Translator is already ON");
        client.run("/livetranslator off", "[Chat] Translator is OFF");
        client.run("/livetranslator on", "[Chat] Translator is ON");
    }

    @Test
    @Order(3)
    void incomingTranslationSettings() {
        client.run("/livetranslator incomingTranslation off", "Incoming message translation is : OFF");
        client.run("/livetranslator incomingTranslation on", "Incoming message translation is : ON");
        client.run("/livetranslator incomingTranslation setLanguage spanish", "Incoming language set to: es");
        client.run("/livetranslator incomingTranslation setLanguage klingon", "[Chat] Invalid language. Use codes like 'en', 'es', 'fr', etc.");
        client.run("/livetranslator incomingTranslation", "Incoming language translation", "Status: ON", "Language: es");
        // A trailing tab asks for language suggestions, which are named in the de_de locale, hence
        // "Spanisch".
        client.run("/livetranslator incomingTranslation setLanguage \t", "es (Spanisch)");
        // Restores en, which order 7 needs in order to get English translations.
        client.run("/livetranslator incomingTranslation setLanguage en", "Incoming language set to: en");
    }

    @Test
    @Order(4)
    void outgoingTranslationSettings() {
        client.run("/livetranslator outgoingTranslation on", "Outgoing message translation is : ON");
        client.run("/livetranslator outgoingTranslation setLanguage german", "Outgoing language set to: de");
        // With the option on, the source named is the incoming language, still en from order 3.
        client.run("/livetranslator outgoingTranslation useIncomingTranslationLanguageAsSource on", "Turned: ON",
                "When translating outgoing messages, the source language is en");
        client.run("/livetranslator outgoingTranslation useIncomingTranslationLanguageAsSource", "Use incoming language as source: ON");
        client.run("/livetranslator outgoingTranslation useIncomingTranslationLanguageAsSource off", "Turned: OFF",
                "the source language is auto");
        client.run("/livetranslator outgoingTranslation shortcut off", "Outgoing translation shortcut turned OFF");
        client.run("/livetranslator outgoingTranslation shortcut", "Outgoing translation shortcut is: OFF");
        client.run("/livetranslator outgoingTranslation shortcut on", "Outgoing translation shortcut turned ON");
        client.run("/livetranslator outgoingTranslation", "Outgoing language translation", "Status: ON", "Language: de");
        // Outgoing translation ends OFF here, and order 6 turns it on again itself.
        client.run("/livetranslator outgoingTranslation off", "Outgoing message translation is : OFF");
    }

    @Test
    @Order(5)
    void modelListAndSwitch() {
        client.run("/livetranslator model", "Available models:", "m2m100_418M_ct2_int8");
        // Both switches must fail here, even the one to the model that the list shows.
        client.run("/livetranslator model switch m2m100_418M_ct2_int8", "Could not switch to: m2m100_418M_ct2_int8");
        client.run("/livetranslator model switch nllb 600M", "Could not switch to: nllb 600M");
    }

    @Test
    @Order(6)
    void outgoingChatIsTranslatedBeforeItIsSent() {
        client.run("/livetranslator outgoingTranslation on", "Outgoing message translation is : ON");
        client.run("/livetranslator outgoingTranslation setLanguage es", "Outgoing language set to: es");
        // The server gets the Spanish, and the player's own line is edited to show the English,
        // with the Spanish on hover and a click that suggests "@es ".
        client.run("hello friends", "[To server] hola amigos");
        client.expect("[Chat edited] [es] <Steve> hello friends [hover: Click to reply with \"@es \"] [click: @es ] [hover: hola amigos]");
        client.run("@fr hello friends", "[To server] bonjour amis", "[Chat edited] [fr] <Steve> hello friends");
        // Three lines sent without waiting must reach the server translated and in the order they
        // were sent.
        client.send("one friend").send("two friends").send("three friends");
        client.expect("[To server] uno amigo", "[To server] dos amigos", "[To server] tres amigos");

        client.run("/livetranslator outgoingTranslation off", "Outgoing message translation is : OFF");
        client.run("/livetranslator outgoingTranslation shortcut off", "shortcut turned OFF");
        // With the shortcut off, @fr is sent as typed and the player is told the feature is
        // disabled.
        client.run("@fr hello", "[To server] @fr hello", "[Chat] [LiveTranslator] Shortcut feature is disabled.");
        client.run("/livetranslator outgoingTranslation shortcut on", "shortcut turned ON");

        client.run("/livetranslator off", "[Chat] Translator is OFF");
        // With the translator OFF, the @fr line goes out untouched even though the shortcut is on.
        client.run("@fr hello friends", "[To server] @fr hello friends");
        client.run("/livetranslator on", "[Chat] Translator is ON");
    }

    @Test
    @Order(7)
    void incomingChatIsReplacedByItsTranslation() {
        // The original prints first, then is edited into English and tagged with the message's
        // source language.
        client.run("<Bob> hola amigos", "[Chat] <Bob> hola amigos",
                "[Chat edited] [es] <Bob> hello friends [hover: Click to reply with \"@es \"] [click: @es ] [hover: hola amigos]");
        client.run("/livetranslator incomingTranslation off", "Incoming message translation is : OFF");
        client.run("<Bob> gracias", "[Chat] <Bob> gracias");
        client.run("/livetranslator incomingTranslation on", "Incoming message translation is : ON");
        client.run("<Bob> merci", "[Chat edited] [fr] <Bob> thanks");
        // The French line must not carry the es tag of the earlier message.
        assertFalse(client.printed("[es] <Bob> thanks"));
    }

    @Test
    @Order(8)
    void incomingChatComesBackWhenItsTranslationFails() {
        // With every child process gone the translation fails, and the line is edited back to the
        // original with no tag.
        TestSupport.killServerProcesses();
        client.run("<Bob> gracias amigos", "[Chat] <Bob> gracias amigos", "[Chat edited] <Bob> gracias amigos");
    }
}
