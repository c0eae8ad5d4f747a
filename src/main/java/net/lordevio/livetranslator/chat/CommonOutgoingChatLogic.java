/*
 * Turns a line the player is about to send into the text actually sent. planOutgoing combines the
 * settings with the shortcut parse into an OutgoingPlan. translateOutgoing translates the chosen
 * text and, on success, stores the untranslated text and target language in OutgoingMessageCache
 * under the player UUID, where the incoming logic looks for it when the player's own line comes
 * back. A shortcut typed while shortcuts are disabled leaves a feedback mark for that returning
 * line. An exception in either step is printed, and the original input is sent untranslated.
 */
package net.lordevio.livetranslator.chat;

import java.util.UUID;

import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.ChatShortcutParser;
import net.lordevio.livetranslator.utility.OutgoingMessageCache;
import net.lordevio.livetranslator.utility.OutgoingShortcutFeedbackCache;

public final class CommonOutgoingChatLogic {
    private CommonOutgoingChatLogic() {
    }

    /**
     * originalInput is the raw line; actualMessage has the shortcut stripped only when shortcuts
     * are enabled; sourceLangOrNull is non-null only when useIncomingLangAsSource is true.
     */
    public record OutgoingPlan(UUID playerUuid, String originalInput, boolean shouldTranslate, String actualMessage, String targetLang, String sourceLangOrNull, boolean useIncomingLangAsSource) {
    }

    public static OutgoingPlan planOutgoing(UUID playerUuid, String message) {
        try {
            ChatShortcutParser.Result result = ChatShortcutParser.parse(message);
            boolean isShortcut = result.isShortcut();
            boolean shortcutEnabled = TranslationSettings.getIsOutgoingShortcutEnabled();

            // An enabled shortcut replaces the configured outgoing language and is removed from
            // the text; a disabled one stays in the message as typed.
            String targetLang = (isShortcut && shortcutEnabled) ? result.targetLang() : TranslationSettings.getOutgoingTranslationLanguage();
            String actualMessage = (isShortcut && shortcutEnabled) ? result.strippedMessage() : message;

            // An enabled shortcut forces translation even with outgoing translation off, e.g.
            // global on, outgoing off, shortcut used and enabled gives true; the global switch
            // still gates everything.
            boolean shouldTranslate = TranslationSettings.getTranslationEnabled() && (TranslationSettings.getIsOutgoingTranslationEnabled() || (isShortcut && shortcutEnabled));

            // The mark is set before both early returns, so the player is told the shortcut was
            // ignored even when the normal outgoing setting still translates the line.
            if (isShortcut && !shortcutEnabled && playerUuid != null) {
                OutgoingShortcutFeedbackCache.mark(playerUuid);
            }

            // Tried to use shortcut but it's disabled
            if (isShortcut && !shortcutEnabled &&
                    (!TranslationSettings.getIsOutgoingTranslationEnabled() || !TranslationSettings.getTranslationEnabled())) {
                return new OutgoingPlan(playerUuid, message, false, actualMessage, targetLang, null, false);
            }

            if (!shouldTranslate) {
                return new OutgoingPlan(playerUuid, message, false, actualMessage, targetLang, null, false);
            }

            // The incoming language is passed as the source only when this option is on; otherwise
            // the source stays null, which the command text reports as auto.
            boolean useIncoming = TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang();
            String incomingLang = TranslationSettings.getIncomingTranslationLanguage();

            return new OutgoingPlan(playerUuid, message, true, actualMessage, targetLang,
                    useIncoming ? incomingLang : null,
                    useIncoming);

        } catch (Exception e) {
            e.printStackTrace();
            return new OutgoingPlan(playerUuid, message, false, message, null, null, false);
        }
    }

    /**
     * Returns the text to send: the translation, or originalInput when the plan says no, the
     * translation is null, or an exception occurs.
     */
    public static String translateOutgoing(OutgoingPlan plan) {
        try {
            if (!plan.shouldTranslate()) {
                return plan.originalInput();
            }

            Translator.TranslationResult translationResult;
            if (plan.useIncomingLangAsSource()) {
                translationResult = TranslatorManager.translate(plan.actualMessage(), plan.targetLang(), plan.sourceLangOrNull());
            } else {
                translationResult = TranslatorManager.translate(plan.actualMessage(), plan.targetLang());
            }
            String translated = translationResult.translatedText();

            // A missing UUID also returns the original, even after a successful translation, so a
            // translated line is never sent without its cache entry.
            if (translated == null || plan.playerUuid() == null) {
                return plan.originalInput();
            }

            // actualMessage is cached rather than originalInput, so the shortcut does not reappear
            // when the player's own line is shown.
            OutgoingMessageCache.put(plan.playerUuid(), plan.actualMessage(), plan.targetLang());

            return translated;

        } catch (Exception e) {
            e.printStackTrace();
            return plan.originalInput();
        }
    }
}
