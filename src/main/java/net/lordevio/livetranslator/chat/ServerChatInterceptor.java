/*
 * On a dedicated server, takes over chat delivery so each player receives the message in their own
 * chosen language. The sender and players with translation off get the "<name> text" line at once;
 * the rest are grouped by language, and one batch call off the server thread yields a result per
 * language. Delivery of translated lines, or of the original on failure, is handed back to the
 * server thread. Nothing runs on integrated servers or when translation is off, so vanilla chat
 * stays in place there.
 */
package net.lordevio.livetranslator.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lordevio.livetranslator.config.PlayerTranslationSettings;
import net.lordevio.livetranslator.config.TranslationSettings;
import net.lordevio.livetranslator.settings.ServerPlayerTranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

/**
 * This interceptor is how server-side per-player chat translation works:
 * - it follows from {@link IncomingChatTranslator}, which handles the local player on the client side.
 * - it uses per-player settings from {@link ServerPlayerTranslationSettings}
 * so that only players who enable translation get translated messages.
 */
public final class ServerChatInterceptor {

    /**
     * Small daemon thread pool so translations run off the server thread.
     */
    private static final ExecutorService TRANSLATION_EXECUTOR =
            Executors.newFixedThreadPool(2, r -> {
                // Two daemon threads, so two chat messages can be translated at once and the pool
                // never keeps the JVM alive.
                Thread t = new Thread(r, "LiveTranslator-Server-Translator");
                t.setDaemon(true);
                return t;
            });
    /**
     * Only static members; register is the entry point.
     */
    private ServerChatInterceptor() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(ServerChatInterceptor::onServerChat);
    }

    private static void onServerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        MinecraftServer server = sender.getServer();

        if (server == null) return;
        // Singleplayer and LAN hosts run an integrated server, so they keep normal chat and rely
        // on the client-side translators.
        if (!(server instanceof DedicatedServer)) return;
        if (!TranslationSettings.getTranslationEnabled()) return;

        // From here the vanilla broadcast is cancelled, so every online player, the sender
        // included, gets a line only from this method or its async task.
        event.setCanceled(true);

        Component msgComponent = event.getMessage();
        String originalMessage = msgComponent.getString();

        String senderName = sender.getGameProfile().getName();

        ServerPlayerTranslationSettings state = ServerPlayerTranslationSettings.get(server);

        // Example: sender S, players A and B with "es", C with translation off: noTranslate holds
        // S and C, byLang holds "es" to [A, B], so one target language is requested.
        List<ServerPlayer> noTranslate = new ArrayList<>();
        Map<String, List<ServerPlayer>> byLang = new HashMap<>();

        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (target.getUUID().equals(sender.getUUID())) {
                // Sender always sees the original message.
                noTranslate.add(target);
                continue;
            }

            PlayerTranslationSettings settings = state.get(target.getUUID());
            if (!settings.translationsEnabled()) {
                noTranslate.add(target);
            } else {
                byLang
                        .computeIfAbsent(settings.language(), __ -> new ArrayList<>())
                        .add(target);
            }
        }

        // The chat line is rebuilt by hand in the same "<name> text" shape
        // ChatMessenger.buildPlayerText produces.
        Component originalText = Component.literal("<" + senderName + "> ")
                .append(Component.literal(originalMessage));

        // Players with translation disabled see the original message as-is.
        for (ServerPlayer target : noTranslate) {
            target.sendSystemMessage(originalText);
        }

        // With no translating players there is nothing to schedule.
        if (byLang.isEmpty()) {
            return;
        }

        // The keys are copied once, so the same list drives both the batch request and the
        // delivery loop.
        List<String> targetLangs = new ArrayList<>(byLang.keySet());

        // Perform heavy Python translation asynchronously off the server thread,
        // using batch translation when multiple languages are needed.
        TRANSLATION_EXECUTOR.submit(() -> {
            Map<String, Translator.TranslationResult> results;
            try {
                // Blocks this pool thread; byLang and targetLangs are not modified after submit,
                // so the task reads them without locking.
                results = TranslatorManager.translateBatch(originalMessage, targetLangs);
            } catch (Exception e) {
                LiveTranslatorLogger.LOGGER.error("Failed to batch-translate chat message: \"{}\"", originalMessage, e);

                // Fall back to sending original message to all players
                server.execute(() -> {
                    // Runs on the server thread; every translating player gets the untranslated
                    // line so no one misses the message.
                    for (List<ServerPlayer> targets : byLang.values()) {
                        for (ServerPlayer target : targets) {
                            target.sendSystemMessage(originalText);
                        }
                    }
                });
                return;
            }

            // Delivery is handed to the server thread, where player connections are used.
            server.execute(() -> {
                for (String targetLang : targetLangs) {
                    List<ServerPlayer> targets = byLang.get(targetLang);
                    if (targets == null || targets.isEmpty()) {
                        continue;
                    }

                    Translator.TranslationResult result = results.get(targetLang);
                    // A language missing from the results falls back to the original line for that
                    // group only.
                    if (result == null) {
                        for (ServerPlayer target : targets) {
                            target.sendSystemMessage(originalText);
                        }
                        continue;
                    }

                    String translatedText = result.translatedText();
                    String detectedSourceLang = result.detectedSourceLang();

                    Component translated = ChatMessenger
                            .buildPlayerText(translatedText, senderName)
                            .setStyle(Style.EMPTY.withHoverEvent(
                                    new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(originalMessage))));

                    // The prefix shows the detected source language, not the target, and the hover
                    // holds the original text.
                    Component formatted =
                            prefixWithLang(translated, detectedSourceLang);

                    for (ServerPlayer target : targets) {
                        target.sendSystemMessage(formatted);
                    }
                }
            });
        });
    }

    /**
     * Formatting helper similar to the one in {@link IncomingChatTranslator}.
     */
    private static Component prefixWithLang(Component text, String lang) {
        // Unlike the client version, the tag has no click action; it is only coloured blue.
        return Component.literal("[")
                .append(Component.literal(lang)
                        .withStyle(style -> style.withColor(ChatFormatting.BLUE)))
                .append(Component.literal("] "))
                .append(text);
    }
}
