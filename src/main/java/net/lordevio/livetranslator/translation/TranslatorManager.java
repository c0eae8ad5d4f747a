/*
 * Static registry and switch for translation backends. A static block registers one CTranslate2
 * instance, which also becomes the current translator, and every translate, start and stop call
 * goes to whichever translator is current. init runs once and may auto-start through
 * TranslationSettings.toggleTranslator, which loops back to startTranslator here.
 */
package net.lordevio.livetranslator.translation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.translation.ctranslate2.CTranslate2;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;

public class TranslatorManager {

    private static boolean initialized = false;

    private static final Map<String, Translator> REGISTERED_TRANSLATORS = new HashMap<>();
    static {
        Translator ct2 = new CTranslate2();
        registerTranslator("m2m100_418M_ct2_int8", ct2);
    }

    private static final String DEFAULT_TRANSLATOR_ID = "m2m100_418M_ct2_int8";
    private static Translator currentTranslator = REGISTERED_TRANSLATORS.get(DEFAULT_TRANSLATOR_ID);

    public static void init() {
        // Repeat calls return early, so auto-start happens at most once.
        if (initialized) return;
        initialized = true;

        if(Services.runtimeConfig().translator.autoStart) {
            LiveTranslatorLogger.LOGGER.error("Auto starting translator");
            TranslationSettings.toggleTranslator(true);
        }
    }

    private static void registerTranslator(String name, Translator translator) {
        REGISTERED_TRANSLATORS.put(name, translator);
    }

    public static Translator getCurrentTranslator() {
        return currentTranslator;
    }

    /**
     * Returns the name only when a switch happens; null means the name is unknown or already
     * current.
     */
    public static String setCurrentTranslator(String name) {
        Translator translator = REGISTERED_TRANSLATORS.get(name);
        if (translator == null) {
            LiveTranslatorLogger.LOGGER.error("Translator not found: {}", name);
            return null;
        }

        // Uses equals, which CTranslate2 does not override, so this compares instance identity.
        if (translator.equals(currentTranslator)) {
            LiveTranslatorLogger.LOGGER.info("Translator '{}' is already active.", name);
            return null;
        }

        // The outgoing backend is stopped before the swap; the new one is started only when the
        // state is exactly ON.
        currentTranslator.stop();
        currentTranslator = translator;

        if (TranslationSettings.getTranslationEnabled()) {
            startTranslator(); // boot new one
        }
        return name;
    }

    /**
     * Reverse lookup by value; returns null if no registry entry holds the current translator.
     */
    public static String getCurrentTranslatorName() {
        for (Map.Entry<String, Translator> entry : REGISTERED_TRANSLATORS.entrySet()) {
            if (entry.getValue().equals(currentTranslator)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the HashMap's live key view, not a copy.
     */
    public static Set<String> getAvailableTranslatorNames() {
        return REGISTERED_TRANSLATORS.keySet();
    }

    /**
     * The start event is posted before starting; exceptions from start are posted as ERROR events
     * and not rethrown, so callers cannot see the failure directly.
     */
    public static void startTranslator() {
        TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.TRANSLATOR_START));

        try {
            currentTranslator.start();
        } catch (Exception e) {
            TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.ERROR, e));
        }
    }

    public static void stopTranslator() {
        currentTranslator.stop();
    }

    public static Translator.TranslationResult translate(String text, String targetLang) {
        return translate(text, targetLang, "auto");
    }

    public static Translator.TranslationResult translate(String text, String target, String source) {
        return currentTranslator.translate(text, target, source);
    }

    public static Map<String, Translator.TranslationResult> translateBatch(String originalMessage, List<String> targetLangs) {
        return currentTranslator.translateBatch(originalMessage, targetLangs, "auto");
    }

}
