/*
 * Decides how a received chat line is shown, in two steps. planIncoming reads the settings once
 * and marks the line as the local player's own, left alone, or to be translated into the incoming
 * language. translateIncoming then acts on that plan and returns a Result for display. Own lines
 * are not translated again: the text the player typed is looked up in the outgoing message cache,
 * and the shortcut feedback flag is read from its cache. A failed or empty translation falls back
 * to the raw message.
 */
package net.lordevio.livetranslator.chat;

import java.util.Objects;
import java.util.UUID;

import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.OutgoingMessageCache;
import net.lordevio.livetranslator.utility.OutgoingShortcutFeedbackCache;

public final class CommonIncomingChatLogic {
    private CommonIncomingChatLogic() {}

    /**
     * In every result without a translation or cached original, prefixLangOrNull and
     * hoverOriginalOrNull are null and suggestReply is false.
     */
    public record Result(String displayMessage, String prefixLangOrNull, String hoverOriginalOrNull, boolean suggestReply, boolean showShortcutDisabledFeedback, boolean isSelfMessage) {}

    public record IncomingPlan(boolean isSelf, boolean shouldTranslate, String senderName, String message, String incomingTargetLang) {}
    /**
     * A null sender or message gives a plan that neither marks self nor translates. Self is found
     * by exact, case-sensitive name equality, and a null local name never counts as self.
     */
    public static IncomingPlan planIncoming(String localPlayerName, String senderName, String message) {
        if (senderName == null || message == null) return new IncomingPlan(false, false, senderName, message, null);

        boolean isSelf = localPlayerName != null && Objects.equals(localPlayerName, senderName);
        if (isSelf) return new IncomingPlan(true, false, senderName, message, null);

        // Both the global switch and the incoming switch must be on; if either is off the line is
        // shown as received.
        boolean enabled = TranslationSettings.getTranslationEnabled() && TranslationSettings.getIsIncomingTranslationEnabled();
        if (!enabled) {
            return new IncomingPlan(false, false, senderName, message, null);
        }

        // we are enabled to translate now
        return new IncomingPlan(false, true, senderName, message, TranslationSettings.getIncomingTranslationLanguage());
    }

    /**
     * The target language comes from the plan and is not read from settings again, so a settings
     * change between the two calls does not affect this message.
     */
    public static Result translateIncoming(String localPlayerName, UUID localPlayerUuid, IncomingPlan plan) {
        String senderName = plan.senderName();
        String message = plan.message();

        if (plan.isSelf()) {
            // Self messages are already translated by the outgoing message translator

            if (localPlayerUuid == null) {
                // Without a UUID neither cache can be looked up, so the own line is shown as
                // received and no shortcut feedback is requested.
                return new Result(message, null, null, false, false, true);
            }
            LiveTranslatorLogger.LOGGER.info("Message is outgoing, checking cache.");

            OutgoingMessageCache.CachedMessage cachedOriginal = OutgoingMessageCache.pop(localPlayerUuid);
            // The feedback flag is read even when no original is cached, so the disabled-shortcut
            // notice can still appear on an untranslated own line.
            boolean showFeedback = OutgoingShortcutFeedbackCache.pop(localPlayerUuid);

            if (cachedOriginal != null && cachedOriginal.originalText() != null) {
                // The display shows what the player typed, tagged with the language it was
                // translated into, while the translated text that actually arrived becomes the
                // hover.
                return new Result(cachedOriginal.originalText(), cachedOriginal.targetLang(), message, true, showFeedback, true);
            }

            return new Result(message, null, null, false, showFeedback, true);
        }
        if (!plan.shouldTranslate()) return new Result(message, null, null, false, false, false);

        // No source language is passed; the detected source code is returned as the display
        // prefix.
        Translator.TranslationResult translationResult = TranslatorManager.translate(message, plan.incomingTargetLang());
        String translated = translationResult.translatedText();
        String detectedSourceLang = translationResult.detectedSourceLang();

        // A null or empty translation counts as failure, and the original is shown unchanged with
        // no hover or prefix.
        if (translated == null || translated.isEmpty()) {
            return new Result(message, null, null, false, false, false);
        }

        LiveTranslatorLogger.LOGGER.info("Translated chat message from {}: {}, lang: {}", senderName, translated, detectedSourceLang);
        return new Result(translated, detectedSourceLang, message, true, false, false);
    }
}
