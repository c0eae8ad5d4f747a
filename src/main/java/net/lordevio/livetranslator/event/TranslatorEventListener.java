package net.lordevio.livetranslator.event;

/**
 * Callback that TranslatorEventBus invokes once per posted event, on the posting thread.
 */
public interface TranslatorEventListener {
    void onTranslatorEvent(TranslatorEvent event);
}
