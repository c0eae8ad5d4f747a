/*
 * Immutable per-player pair of a language code and a translations flag; each with-method returns a
 * new record with one field changed.
 */
package net.lordevio.livetranslator.config;

public record PlayerTranslationSettings(
        String language,
        boolean translationsEnabled
) {

    public static final String DEFAULT_LANGUAGE = "en";
    public static final boolean DEFAULT_TRANSLATIONS_ENABLED = false;

    /**
     * Gives language "en" with translations off, the values used for any player who has no stored
     * entry.
     */
    public static PlayerTranslationSettings defaults() {
        return new PlayerTranslationSettings(DEFAULT_LANGUAGE, DEFAULT_TRANSLATIONS_ENABLED);
    }

    public PlayerTranslationSettings withLanguage(String newLang) {
        return new PlayerTranslationSettings(newLang, translationsEnabled);
    }

    public PlayerTranslationSettings withTranslationsEnabled(boolean enabled) {
        return new PlayerTranslationSettings(language, enabled);
    }
}
