/*
 * Replaces the normal broadcast of player chat on a dedicated server with per-recipient delivery.
 * The sender and players with translations off get the plain line at once. The rest are grouped by
 * their stored language, and one batch request on a worker pool translates the text into every
 * such language. The results are delivered on the server thread with the detected source language
 * and a hover showing the original.
 */
package net.lordevio.livetranslator.forge.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import net.lordevio.livetranslator.forge.settings.ForgeServerPlayerTranslationData;
import net.lordevio.livetranslator.settings.PlayerSettingsStore;
import net.lordevio.livetranslator.settings.PlayerTranslationSettings;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;

public final class ServerChatInterceptor {

    /**
     * Two daemon workers allow at most two chat messages to be translated at once, and a slow
     * translation never holds up the server thread.
     */
    private static final ExecutorService TRANSLATION_EXECUTOR =
            Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "LiveTranslator-Server-Translator");
                t.setDaemon(true);
                return t;
            });

    private ServerChatInterceptor() { }

    /**
     * This must be called once for the listener to see any chat; the method reference is typed as
     * a Predicate, so its boolean result decides whether the event is cancelled.
     */
    public static void register() {
        Predicate<ServerChatEvent> listener = ServerChatInterceptor::onServerChat;
        ServerChatEvent.BUS.addListener(listener);
    }

    private static boolean onServerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        MinecraftServer server = sender.level().getServer();

        // On a server that is not dedicated, the event is left alone and vanilla chat is delivered
        // unchanged.
        if (!server.isDedicatedServer())
            return false;

        if (!TranslationSettings.getTranslationEnabled())
            return false; // global kill-switch

        Component msgComponent = event.getMessage();
        // The message is flattened to plain text, so any styling it carried is lost in both the
        // original and the translated lines.
        String originalMessage = msgComponent.getString();
        String senderName = sender.getGameProfile().name();
        ForgeServerPlayerTranslationData state = ForgeServerPlayerTranslationData.get(server);
        PlayerSettingsStore store = state.store();

        // Players who do NOT want translations:
        // - don't want translation enabled.
        // - sender
        List<ServerPlayer> noTranslate = new ArrayList<>();

        // Players who DO want translations, grouped by their language:
        // - translate enabled, with language defined
        Map<String, List<ServerPlayer>> byLang = new HashMap<>();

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

            // Players sharing a language code share one list, so each language is translated once
            // no matter how many players read it.
            byLang.computeIfAbsent(settings.language(), k -> new ArrayList<>()).add(target);
        }
        Component originalText = Component.literal("<" + senderName + "> ")
                .append(Component.literal(originalMessage));

        for (ServerPlayer target : noTranslate)
            target.sendSystemMessage(originalText);

        // Everyone has already received the plain line, so the event is still cancelled to stop
        // vanilla from sending it a second time.
        if (byLang.isEmpty())
            return true;

        // We want batching
        List<String> targetLangs = new ArrayList<>(byLang.keySet());

        TRANSLATION_EXECUTOR.submit(() -> {
            Map<String, Translator.TranslationResult> results;
            try {
                results = TranslatorManager.translateBatch(originalMessage, targetLangs);
            } catch (Exception ex) {
                LiveTranslatorLogger.LOGGER.error("Failed to batch-translate chat message: \"{}\"", originalMessage, ex);

                // On failure, every player who was waiting for a translation gets the original
                // line instead, sent from the server thread.
                server.execute(() -> {
                    for (List<ServerPlayer> targets : byLang.values()) {
                        for (ServerPlayer target : targets) {
                            target.sendSystemMessage(originalText);
                        }
                    }
                });
                return;
            }

            server.execute(() -> {
                for (String targetLang : targetLangs) {
                    List<ServerPlayer> targets = byLang.get(targetLang);
                    if (targets == null || targets.isEmpty())
                        continue;
                    Translator.TranslationResult result = results.get(targetLang);
                    // A language missing from the batch results falls back to the original line
                    // for that group only.
                    if (result == null) {
                        for (ServerPlayer target : targets) {
                            target.sendSystemMessage(originalText);
                        }
                        continue;
                    }
                    String translatedText = result.translatedText();
                    String detectedSourceLang = result.detectedSourceLang();

                    // The hover is set on the root literal, and the appended message inherits its
                    // style, so hovering the name or the text shows the original; the blue
                    // language prefix added next sits outside it. For example, hola detected as es
                    // and translated to hello shows as [es] <name> hello.
                    Component translated = buildPlayerText(translatedText, senderName)
                            .setStyle(Style.EMPTY.withHoverEvent(
                                    new HoverEvent.ShowText(Component.literal(originalMessage))));
                    translated = prefixWithLang(translated, detectedSourceLang);
                    for (ServerPlayer target : targets) {
                        target.sendSystemMessage(translated);
                    }
                }
            });
        });
        return true;
    }

    private static Component prefixWithLang(Component text, String lang) {
        return Component.literal("[")
                .append(Component.literal(lang).withStyle(style -> style.withColor(ChatFormatting.BLUE)))
                .append(Component.literal("] "))
                .append(text);
    }

    private static MutableComponent buildPlayerText(String message, String playerName) {
        return Component.literal("<" + playerName + "> ")
                .append(message);
    }
}
