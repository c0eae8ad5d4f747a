/*
 * Intercepts what the local player types before it reaches the server and, when outgoing
 * translation or a language shortcut applies, sends the translation instead. Target language and
 * text come from the shortcut parser when shortcuts are enabled, otherwise from settings. A
 * shortcut typed while shortcuts are off marks a feedback notice for the incoming side.
 * Translation runs on one background thread; the result is sent from the client thread and cached
 * so the echoed line can be shown as typed.
 */
package net.lordevio.livetranslator.chat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lordevio.livetranslator.LiveTranslator;
import net.lordevio.livetranslator.config.TranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.ChatShortcutParser;
import net.lordevio.livetranslator.utility.OutgoingMessageCache;
import net.lordevio.livetranslator.utility.OutgoingShortcutFeedbackCache;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Translates chat messages sent by local player
 * before sending them to the server.
 *
 * This class listens for client chat events and intercepts
 * outgoing messages before they are sent to the server.
 */

@Mod.EventBusSubscriber(modid = LiveTranslator.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OutgoingChatTranslator {

    /**
     * Set only around the sendChat call below; if that send raises ClientChatEvent again, the
     * handler returns at once instead of translating its own output.
     */
    private static boolean isSendingTranslatedMessage = false;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LiveTranslator-Outgoing");
        t.setDaemon(true);
        return t;
    });

    @SubscribeEvent
    public static void onClientChat(ClientChatEvent event) {

        if (isSendingTranslatedMessage) return;

        String message = event.getMessage();

        try {
            // Parse a possible language shortcut
            ChatShortcutParser.Result result = ChatShortcutParser.parse(message);

            boolean isShortcut = result.isShortcut();

            // With shortcuts enabled and a message the parser marks as a shortcut, the parser's
            // language and stripped text are used; otherwise the whole message goes to the
            // configured outgoing language.
            String targetLang = isShortcut && TranslationSettings.getIsOutgoingShortcutEnabled()
                    ? result.targetLang()
                    : TranslationSettings.getOutgoingTranslationLanguage();

            String actualMessage =
                    isShortcut && TranslationSettings.getIsOutgoingShortcutEnabled()
                            ? result.strippedMessage()
                            : message;

            // A shortcut with shortcuts enabled is translated even when general outgoing
            // translation or the master switch is off.
            boolean shouldTranslate =
                    (TranslationSettings.getTranslationEnabled() && TranslationSettings.getIsOutgoingTranslationEnabled())
                    || (isShortcut && TranslationSettings.getIsOutgoingShortcutEnabled());

            // shortcut used but shortcuts disabled
            if (isShortcut && !TranslationSettings.getIsOutgoingShortcutEnabled()) {

                LocalPlayer player = Minecraft.getInstance().player;
                if (player != null) {
                    // The mark is popped by IncomingChatTranslator when the player's own line
                    // comes back, which then shows the shortcut-disabled notice.
                    OutgoingShortcutFeedbackCache.mark(player.getUUID());
                }

                // still translate if general outgoing translation enabled AND translation enabled
                if (!(TranslationSettings.getIsOutgoingTranslationEnabled() && TranslationSettings.getTranslationEnabled())){
                    // if translation disabled, skips
                    return;
                }

                // fallthrough to translation
            }

            // Translation disabled => bail immediately
            if (!shouldTranslate) return;

            // Translate chat message off the game thread; the default chat is cancelled,
            // and the translation (or, if it fails, the message itself) is sent when done
            event.setCanceled(true);

            // Settings are read here on the game thread and captured, so a change made while the
            // translation runs does not affect this message.
            String incomingLang = TranslationSettings.getIncomingTranslationLanguage();
            boolean useIncomingLang = TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang();
            // With the setting on, the incoming language is passed as a third argument, as the
            // source language; otherwise the two-argument form is used.
            CompletableFuture.supplyAsync(() -> {
                Translator.TranslationResult translationResult = useIncomingLang
                        ? TranslatorManager.translate(actualMessage, targetLang, incomingLang)
                        : TranslatorManager.translate(actualMessage, targetLang);
                return translationResult.translatedText();
            }, EXECUTOR).exceptionally(e -> null).thenAccept(translatedMessage -> Minecraft.getInstance().execute(() -> {
                LocalPlayer player = Minecraft.getInstance().player;
                // If the player is gone by now, nothing is sent: neither the translation nor the
                // original.
                if (player == null) return;

                if (translatedMessage != null) {
                    // Cached only when a translation exists, so a fallback send leaves no entry
                    // for the incoming side to pop.
                    OutgoingMessageCache.put(player.getUUID(), actualMessage, targetLang);
                }

                isSendingTranslatedMessage = true;
                // On failure this sends the text exactly as typed, shortcut included.
                player.connection.sendChat(translatedMessage != null ? translatedMessage : message);
                isSendingTranslatedMessage = false;
            }));

        } catch (Exception e) {
            e.printStackTrace();
            // Clears the flag if an exception escapes the synchronous part; failures inside the
            // async chain are handled there.
            isSendingTranslatedMessage = false;
        }
    }
}
