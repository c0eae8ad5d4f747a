/*
 * Writes one log line per translator event. Start, setup and progress steps log at info, ERROR
 * logs at error level with the cause's message, and any other type goes to debug. Apart from the
 * download percentage and the error text, each line is fixed.
 */
package net.lordevio.livetranslator.event;

import net.lordevio.livetranslator.utility.LiveTranslatorLogger;

public class TranslatorLoggerListener implements TranslatorEventListener {

    @Override
    public void onTranslatorEvent(TranslatorEvent event) {
        switch (event.getType()) {
            case TRANSLATOR_START -> LiveTranslatorLogger.LOGGER.info("Starting translator...");
            case DEPENDENCY_CHECK_START -> LiveTranslatorLogger.LOGGER.info("Checking Python installation...");
            case ENV_SETUP_START -> LiveTranslatorLogger.LOGGER.info("Setting up Python virtual environment...");
            case DEPENDENCIES_INSTALL_START -> LiveTranslatorLogger.LOGGER.info("Installing Python dependencies...");
            // The placeholder gets the double from getProgress, so a progress of 42 logs as "Model
            // download: 42.0%".
            case MODEL_DOWNLOAD_PROGRESS -> LiveTranslatorLogger.LOGGER.info("Model download: {}%", event.getProgress());
            case MODEL_DOWNLOAD_COMPLETE -> LiveTranslatorLogger.LOGGER.info("Model download complete!");
            case SERVER_STARTING -> LiveTranslatorLogger.LOGGER.info("Starting CTranslate2 Python server...");
            case TRANSLATOR_READY -> LiveTranslatorLogger.LOGGER.info("Translator ready.");
            case STOPPED -> LiveTranslatorLogger.LOGGER.info("Translator stopped.");
            case ERROR -> LiveTranslatorLogger.LOGGER.error("Translator error: {}", event.getMessage());
            // SERVER_ADOPTED has no case here, so it lands in this debug branch. That branch logs
            // the type and getMessage, which is empty unless the event carries a cause.
            default -> LiveTranslatorLogger.LOGGER.debug("[{}] {}", event.getType(), event.getMessage());
        }
    }
}
