/*
 * Rewrites received chat lines that look like "<name> text". Lines from other players are
 * translated into the configured incoming language when translation is on; the event is cancelled,
 * and the translated line is added to the chat later from one background thread, or the original
 * component if translating fails. The local player's own echoed line is matched against the
 * outgoing cache, so it shows the text as typed, with the sent text on hover and the target
 * language as a clickable prefix. Other lines in that shape are rebuilt unchanged as "<name>
 * text".
 */
package net.lordevio.livetranslator.chat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lordevio.livetranslator.LiveTranslator;
import net.lordevio.livetranslator.config.TranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.OutgoingMessageCache;
import net.lordevio.livetranslator.utility.OutgoingShortcutFeedbackCache;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = LiveTranslator.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class IncomingChatTranslator {

    /**
     * One daemon worker, so translations run one at a time in arrival order and the thread never
     * keeps the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LiveTranslator-Incoming");
        t.setDaemon(true);
        return t;
    });

    @SubscribeEvent
    public static void onClientChat(ClientChatReceivedEvent event) {
        try {
            Component messageComponent = event.getMessage();
            String rawMessage = messageComponent.getString();
            // System messages (joins, deaths, command output) have no sender tag: leave them as they are
            if (!rawMessage.startsWith("<") || !rawMessage.contains(">")) return;

            // Extract sender and message text
            String senderName = extractSender(rawMessage);
            // Example: "<Ana> hola > adios" gives sender "Ana" and text "hola > adios", since both
            // helpers split at the first '>'.
            String messageText = extractMessage(rawMessage);

            LocalPlayer currentPlayer = Minecraft.getInstance().player;
            // Own messages are recognised only by matching the sender name against the local
            // profile name.
            boolean isSelf = currentPlayer != null && senderName.equals(currentPlayer.getGameProfile().getName());

            // Run translation logic
            // a translation runs off the game thread, and its line is added when done
            if (!isSelf && TranslationSettings.getTranslationEnabled() && TranslationSettings.getIsIncomingTranslationEnabled()) {
                // Cancelling hides the untranslated line; the async chain below is then the only
                // route by which this line reaches the chat.
                event.setCanceled(true);
                // handleIncoming gets isSelf false here; exceptionally swaps any failure for the
                // received component, and the line is added on the client thread, where the chat
                // GUI is used.
                CompletableFuture.supplyAsync(() -> handleIncoming(senderName, messageText, false), EXECUTOR)
                        .exceptionally(e -> messageComponent)
                        .thenAccept(handled -> Minecraft.getInstance().execute(
                                () -> Minecraft.getInstance().gui.getChat().addMessage(handled)));
                return;
            }
            // Reached for own messages and when incoming translation is off; runs at once on the
            // event's thread and replaces the message in place.
            Component handled = handleIncoming(senderName, messageText, isSelf);
            event.setMessage(handled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Component handleIncoming(String senderName, String message, boolean isSelf) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (isSelf && player != null) {
            LiveTranslatorLogger.LOGGER.info("Message is outgoing, checking cache...");
            // Both caches are popped by player UUID, so each entry is consumed by the first own
            // line that arrives after it was stored.
            OutgoingMessageCache.CachedMessage cachedOriginal = OutgoingMessageCache.pop(player.getUUID());
            boolean showFeedback = OutgoingShortcutFeedbackCache.pop(player.getUUID());

            Component displayText;

            // With no cached original, for example a message sent without translation, the line is
            // shown plainly with no language prefix.
            if (cachedOriginal != null && cachedOriginal.originalText() != null) {
                MutableComponent hoverText = Component.literal(message);
                // Shows the text the player typed, while the hover shows the received text, which
                // is what was actually sent; the prefix is the language it was translated into.
                displayText = prefixWithLang(
                        ChatMessenger.buildPlayerText(cachedOriginal.originalText(), senderName)
                                .setStyle(Style.EMPTY.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverText))),
                        cachedOriginal.targetLang()
                );
            } else {
                displayText = ChatMessenger.buildPlayerText(message, senderName);
            }

            // The notice is queued on the client thread because this method may run on the worker,
            // and the player is looked up again there.
            if (showFeedback) {
                mc.execute(() -> {
                    LocalPlayer currentPlayer = Minecraft.getInstance().player;
                    if (currentPlayer != null) {
                        currentPlayer.displayClientMessage(
                                Component.literal("[LiveTranslator] Shortcut feature is disabled.")
                                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                                false
                        );
                    }
                });
            }

            return displayText;
        }

        // Incoming message (from others)
        if (TranslationSettings.getTranslationEnabled() && TranslationSettings.getIsIncomingTranslationEnabled()) {

            String targetLang = TranslationSettings.getIncomingTranslationLanguage();

            // This call blocks; on the async path it runs on the worker thread, not the game
            // thread.
            Translator.TranslationResult translationResult =
                    TranslatorManager.translate(message, targetLang);

            String translatedMessage = translationResult.translatedText();
            String detectedSourceLanguage = translationResult.detectedSourceLang();

            // An empty or missing translation yields the plain rebuilt line instead of a prefix
            // with no text.
            if (translatedMessage == null || translatedMessage.isEmpty()) {
                return ChatMessenger.buildPlayerText(message, senderName);
            }

            LiveTranslatorLogger.LOGGER.info(
                    "Translated chat message from {}: {}, lang: {}",
                    senderName,
                    translatedMessage,
                    detectedSourceLanguage
            );

            // Here the prefix is the detected source language, so clicking it suggests "@<source>
            // " for a reply in the sender's language. Example: a line detected as "de" shows "[de]
            // <Ana> ..." with the original text on hover.
            return prefixWithLang(ChatMessenger.buildPlayerText(translatedMessage, senderName)
                            .setStyle(Style.EMPTY
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                            Component.literal(message)))),
                    detectedSourceLanguage, isSelf
            );
        }

        // If translation disabled entirely
        return ChatMessenger.buildPlayerText(message, senderName);
    }

    /**
     * Used for own messages, where lang is the cached target language.
     */
    private static MutableComponent prefixWithLang(Component text, String lang) {
        return prefixWithLang(text, lang, true);
    }

    private static MutableComponent prefixWithLang(Component text, String lang, boolean isSelf) {
        // The language tag is blue; clicking it puts "@lang " into the chat box without sending
        // it, ready for a reply.
        Style prefixStyle = Style.EMPTY
                .withColor(ChatFormatting.BLUE)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "@" + lang + " "))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to reply with \"@" + lang + " \"")));

        return Component.literal("[")
                .append(Component.literal(lang).setStyle(prefixStyle))
                .append("] ")
                .append(text);
    }

    /**
     * Returns "Unknown" for lines without the angle-bracket shape; onClientChat filters those out
     * before calling, so that branch is not reached from there.
     */
    private static String extractSender(String full) {
        if (full.startsWith("<") && full.contains(">")) {
            int end = full.indexOf('>');
            return full.substring(1, end).trim();
        }
        return "Unknown";
    }

    /**
     * Text after the first '>', trimmed; a line without that shape is returned unchanged.
     */
    private static String extractMessage(String full) {
        if (full.startsWith("<") && full.contains(">")) {
            int end = full.indexOf('>');
            return full.substring(end + 1).trim();
        }
        return full;
    }
}
