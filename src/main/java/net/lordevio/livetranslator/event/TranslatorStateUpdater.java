/*
 * Keeps the translator state in TranslationSettings in step with the event stream. A start sets
 * LOADING, ready sets ON, and a stop or an error sets OFF.
 */
package net.lordevio.livetranslator.event;

import net.lordevio.livetranslator.settings.TranslationSettings;

public class TranslatorStateUpdater implements TranslatorEventListener {

    @Override
    public void onTranslatorEvent(TranslatorEvent event) {
        switch (event.getType()) {
            case TRANSLATOR_START -> TranslationSettings.setTranslatorState(TranslationSettings.TranslatorState.LOADING);
            case TRANSLATOR_READY -> TranslationSettings.setTranslatorState(TranslationSettings.TranslatorState.ON);
            // An ERROR after READY therefore also drops the state from ON to OFF.
            case STOPPED, ERROR -> TranslationSettings.setTranslatorState(TranslationSettings.TranslatorState.OFF);

            // Other events do not affect translator state
            default -> {}
        }
    }
}
