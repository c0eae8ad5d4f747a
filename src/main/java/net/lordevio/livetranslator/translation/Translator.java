/*
 * Contract for translation backends: start and stop manage the backend's lifecycle, and translate
 * turns text into a result that carries the translated text and the detected source language.
 */
package net.lordevio.livetranslator.translation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Translator {

    void start();
    void stop();

    TranslationResult translate(String text, String targetLang, String sourceLang);

    record TranslationResult(String translatedText, String detectedSourceLang) {}

    /**
     * Calls translate once per target; repeated targets collapse into one map entry.
     */
    default Map<String, TranslationResult> translateBatch(String text, List<String> targetLangs, String sourceLang) {
        Map<String, TranslationResult> results = new HashMap<>();

        for (String targetLang : targetLangs) {
            results.put(targetLang, translate(text, targetLang, sourceLang));
        }

        return results;
    }
}
