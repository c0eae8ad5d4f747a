/*
 * Maps translator events to styled chat text and says which events are outcomes. toChatMessage
 * builds each line from literals and CommonChat helpers, so each type has fixed wording. Only the
 * download percentage and the error message vary. isTerminal picks out the events after which the
 * translator is either on or off.
 */
package net.lordevio.livetranslator.event;

import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.text.CText;

public final class TranslatorEventChatMessages {

    private TranslatorEventChatMessages() {}

    public static CText toChatMessage(TranslatorEvent event) {
        return switch (event.getType()) {
            case TRANSLATOR_START -> CText.literal("Translator is ").append(CommonChat.LOADING_TEXT);
            case DEPENDENCY_CHECK_START ->
                    CommonChat.grayItalic("Checking Python installation.");
            case ENV_SETUP_START ->
                    CommonChat.grayItalic("Setting up Python virtual environment.");
            case DEPENDENCIES_INSTALL_START ->
                    CommonChat.grayItalic("Installing Python dependencies.");
            case MODEL_DOWNLOAD_PROGRESS ->
                    CText.literal("Downloading model. ").append(CommonChat.blue(event.getProgress() + "%"));
            case MODEL_DOWNLOAD_COMPLETE ->
                    CommonChat.green("Model download complete.");
            case SERVER_STARTING ->
                    CommonChat.grayItalic("Starting Python translation server...");
             case SERVER_ADOPTED ->
                    CommonChat.grayItalic("Re-using existing translator server...");
            case TRANSLATOR_READY ->
                    CText.literal("Translator is ").append(CommonChat.ON_TEXT);
            case STOPPED ->
                    CText.literal("Translator is ").append(CommonChat.OFF_TEXT);
            // Builds one message with two lines: the red failure reason, a newline, then the same
            // "off" status that STOPPED shows.
            case ERROR ->
                    CommonChat.red("Translator failed: " + event.getMessage())
                            .append(CText.literal("\n"))
                            .append(CText.literal("Translator is ").append(CommonChat.OFF_TEXT));
            // Yields null for any type without a case here; ClientChatTranslatorListener treats
            // null as "send nothing".
            default -> null;
        };
    }

    /**
     * True only for TRANSLATOR_READY, STOPPED and ERROR. These are the same types that
     * TranslatorStateUpdater turns into ON or OFF; setup and progress events give false.
     */
    public static boolean isTerminal(TranslatorEvent event) {
        return switch (event.getType()) {
            case TRANSLATOR_READY,
                 STOPPED,
                 ERROR -> true;
            default -> false;
        };
    }
}
