/*
 * On a dedicated server with translation enabled, replaces the vanilla chat broadcast with
 * per-player system messages. The sender and players with translation turned off get the plain
 * line at once. Everyone else is grouped by chosen language, the text is translated for all those
 * languages in one batch call on a worker pool, and delivery goes back through the server thread.
 * A failed or missing language falls back to the plain line, and translated lines show the source
 * language prefix with the original on hover.
 */
package net.lordevio.livetranslator.fabric.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lordevio.livetranslator.fabric.settings.FabricServerPlayerTranslationState;
import net.lordevio.livetranslator.settings.PlayerSettingsStore;
import net.lordevio.livetranslator.settings.PlayerTranslationSettings;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerChatInterceptor {

    private ServerChatInterceptor() {}

    /**
     * Two daemon threads let two chat messages translate at once, so their translated lines are
     * delivered in completion order.
     */
    private static final ExecutorService TRANSLATION_EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "LiveTranslator-Server-Translator");
        t.setDaemon(true);
        return t;
    });

    public static void register() {
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            MinecraftServer server = sender.level().getServer();
            // Integrated servers, such as singleplayer or LAN, keep vanilla chat handling.
            if (!server.isDedicatedServer()) return true;

            if (!TranslationSettings.getTranslationEnabled()) {
                return true;
            }

            // Only the plain content of the signed body is translated; the "<name> text" line is
            // rebuilt below instead of reusing the vanilla decoration.
            String originalMessage = message.signedBody().content();
            String senderName = sender.getGameProfile().name();

            FabricServerPlayerTranslationState state = FabricServerPlayerTranslationState.get(server);
            PlayerSettingsStore store = state.store();

            List<ServerPlayer> noTranslate = new ArrayList<>();
            Map<String, List<ServerPlayer>> byLang = new HashMap<>();

            // Group recipients by target language; the sender and opted-out players get the original
            for (ServerPlayer target : server.getPlayerList().getPlayers()) {
                if (target.getUUID().equals(sender.getUUID())) {
                    noTranslate.add(target);
                    continue;
                }

                PlayerTranslationSettings settings = store.get(target.getUUID());
                if (!settings.translationsEnabled()) {
                    noTranslate.add(target);
                    continue;
                }

                // With A and B on de and C on fr, byLang becomes {de: [A, B], fr: [C]}, so one
                // batch call covers both languages.
                byLang.computeIfAbsent(settings.language(), k -> new ArrayList<>()).add(target);
            }

            Component originalText = Component.literal("<" + senderName + "> ")
                    .append(originalMessage);

            for (ServerPlayer target : noTranslate) {
                target.sendSystemMessage(originalText);
            }

            // Returning false cancels the vanilla broadcast; every listed player instead gets a
            // system message from this handler, now or after translation.
            if (byLang.isEmpty()) return false;

            // The keys are copied once so the worker and the delivery loop walk the same
            // languages; HashMap gives them no particular order.
            List<String> targetLangs = new ArrayList<>(byLang.keySet());
            TRANSLATION_EXECUTOR.submit(() -> {
                Map<String, Translator.TranslationResult> results;
                try {
                    results = TranslatorManager.translateBatch(originalMessage, targetLangs);
                } catch (Exception e) {
                    LiveTranslatorLogger.LOGGER.error("Failed to batch-translate chat message: \"{}\"", originalMessage, e);
                    // On a batch failure, everyone waiting for a translation still receives the
                    // original line, sent from the server thread.
                    server.execute(() -> {
                        for (List<ServerPlayer> targets : byLang.values()) {
                            for (ServerPlayer target : targets) {
                                target.sendSystemMessage(originalText);
                            }
                        }
                    });
                    return;
                }

                // Delivery is queued onto the server thread rather than done from the worker
                // thread.
                server.execute(() -> {
                    for (String targetLang : targetLangs) {
                        List<ServerPlayer> targets = byLang.get(targetLang);
                        if (targets == null || targets.isEmpty()) continue;

                        Translator.TranslationResult result = results.get(targetLang);
                        // A language missing from the batch result falls back to the original line
                        // for that group.
                        if (result == null) {
                            for (ServerPlayer target : targets) {
                                target.sendSystemMessage(originalText);
                            }
                            continue;
                        }

                        String translatedText = result.translatedText();
                        String detectedSourceLang = result.detectedSourceLang();

                        // Builds lines such as "[en] <Steve> Hallo": the blue prefix is the
                        // detected source language, and hovering over the player text shows the
                        // original message.
                        Component translated = prefixWithLang(
                                buildPlayerText(translatedText, senderName)
                                        .setStyle(Style.EMPTY.withHoverEvent(
                                                new HoverEvent.ShowText(Component.literal(originalMessage))
                                        )),
                                detectedSourceLang
                        );

                        for (ServerPlayer target : targets) {
                            target.sendSystemMessage(translated);
                        }
                    }
                });
            });

            return false;
        });
    }

    private static Component prefixWithLang(Component text, String lang) {
        return Component.literal("[")
                .append(Component.literal(lang)
                        .withStyle(style -> style.withColor(ChatFormatting.BLUE)))
                .append(Component.literal("] "))
                .append(text);
    }

    private static MutableComponent buildPlayerText(String message, String playerName) {
        return Component.literal("<" + playerName + "> ")
                .append(message);
    }
}
