/*
 * Holds process-wide translation state in static fields, with no instances. An enum tracks the
 * translator lifecycle, and only ON counts as enabled, so LOADING still reads as disabled.
 * Starting or stopping goes through TranslatorManager, and the state is changed only through
 * setTranslatorState. Separate incoming and outgoing languages and flags are plain static values
 * that keep their defaults until a setter is called. Each reader sees the last value written.
 */
package net.lordevio.livetranslator.config;

import net.lordevio.livetranslator.translation.TranslatorManager;

public class TranslationSettings {

    public enum TranslatorState {
        OFF,
        LOADING,
        ON
    }

    /**
     * Starts OFF, so getTranslationEnabled returns false until something sets ON.
     */
    private static TranslatorState translatorState = TranslatorState.OFF;

    public static TranslatorState getTranslatorState() {
        return translatorState;
    }

    public static void setTranslatorState(TranslatorState newState) {
        translatorState = newState;
    }

    /**
     * LOADING and OFF both return false, so callers treat a translator that is still starting as
     * unavailable.
     */
    public static boolean getTranslationEnabled() {
        return translatorState == TranslatorState.ON;
    }

    /**
     * Only calls TranslatorManager and does not touch translatorState here. Any state change comes
     * from code that calls setTranslatorState.
     */
    public static void toggleTranslator(boolean toggle) {
        if (toggle) {
            TranslatorManager.startTranslator();
        } else {
            TranslatorManager.stopTranslator();
        }
    }

    // Incoming Settings
    private static String incomingTranslationLanguage = "en";
    /**
     * Incoming translation is on by default, while outgoing is off by default.
     */
    private static boolean isIncomingTranslationEnabled = true;


    // Outgoing Settings
    private static String outgoingTranslationLanguage = "en";
    private static boolean isOutgoingTranslationEnabled = false;
    /**
     * Stored and returned as given. This class attaches no behaviour to it beyond its getter and
     * setter.
     */
    private static boolean isIncomingTranslationLanguageUsedForOutGoingSourceLang = false;
    /**
     * Defaults to true, unlike outgoing translation itself, so the two flags can differ.
     */
    private static boolean isOutgoingShortcutEnabled = true;

    public static String getIncomingTranslationLanguage() {
        return incomingTranslationLanguage;
    }

    public static void setIncomingTranslationLanguage(String incomingTranslationLanguage) {
        TranslationSettings.incomingTranslationLanguage = incomingTranslationLanguage;
    }

    public static boolean getIsIncomingTranslationEnabled() {
        return isIncomingTranslationEnabled;
    }

    public static void setIsIncomingTranslationEnabled(boolean isIncomingTranslationEnabled) {
        TranslationSettings.isIncomingTranslationEnabled = isIncomingTranslationEnabled;
    }

    public static boolean getIsOutgoingTranslationEnabled() {
        return isOutgoingTranslationEnabled;
    }

    public static void setIsOutgoingTranslationEnabled(boolean isOutgoingTranslationEnabled) {
        TranslationSettings.isOutgoingTranslationEnabled = isOutgoingTranslationEnabled;
    }

    public static String getOutgoingTranslationLanguage() {
        return outgoingTranslationLanguage;
    }

    public static void setOutgoingTranslationLanguage(String outgoingTranslationLanguage) {
        TranslationSettings.outgoingTranslationLanguage = outgoingTranslationLanguage;
    }

    public static boolean getIsIncomingTranslationLanguageUsedForOutGoingSourceLang() {
        return isIncomingTranslationLanguageUsedForOutGoingSourceLang;
    }

    public static void setIsIncomingTranslationLanguageUsedForOutGoingSourceLang(boolean isIncomingTranslationLanguageUsedForOutGoingSourceLang) {
        TranslationSettings.isIncomingTranslationLanguageUsedForOutGoingSourceLang = isIncomingTranslationLanguageUsedForOutGoingSourceLang;
    }

    public static boolean getIsOutgoingShortcutEnabled() {
        return isOutgoingShortcutEnabled;
    }

    public static void setIsOutgoingShortcutEnabled(boolean toggle) {
        isOutgoingShortcutEnabled = toggle;
    }
}
