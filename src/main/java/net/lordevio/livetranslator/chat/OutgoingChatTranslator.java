package net.lordevio.livetranslator.chat;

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

    private static boolean isSendingTranslatedMessage = false;

    @SubscribeEvent
    public static void onClientChat(ClientChatEvent event) {

        if (isSendingTranslatedMessage) return;

        String message = event.getMessage();

        try {
            // Parse a possible language shortcut
            ChatShortcutParser.Result result = ChatShortcutParser.parse(message);

            boolean isShortcut = result.isShortcut();

            String targetLang = isShortcut && TranslationSettings.getIsOutgoingShortcutEnabled()
                    ? result.targetLang()
                    : TranslationSettings.getOutgoingTranslationLanguage();

            String actualMessage =
                    isShortcut && TranslationSettings.getIsOutgoingShortcutEnabled()
                            ? result.strippedMessage()
                            : message;

            boolean shouldTranslate =
                    (TranslationSettings.getTranslationEnabled() && TranslationSettings.getIsOutgoingTranslationEnabled())
                    || (isShortcut && TranslationSettings.getIsOutgoingShortcutEnabled());

            // shortcut used but shortcuts disabled
            if (isShortcut && !TranslationSettings.getIsOutgoingShortcutEnabled()) {

                LocalPlayer player = Minecraft.getInstance().player;
                if (player != null) {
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

            // Translate chat message

            String incomingLang = TranslationSettings.getIncomingTranslationLanguage();
            Translator.TranslationResult translationResult = TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang()
                    ? TranslatorManager.translate(actualMessage, targetLang, incomingLang)
                    : TranslatorManager.translate(actualMessage, targetLang) ;

            String translatedMessage = translationResult.translatedText();

            LocalPlayer player = Minecraft.getInstance().player;

            if (translatedMessage != null && player != null) {
                // Cancel default chat
                event.setCanceled(true);

                OutgoingMessageCache.put(player.getUUID(), actualMessage, targetLang);

                isSendingTranslatedMessage = true;
                player.connection.sendChat(translatedMessage);
                isSendingTranslatedMessage = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isSendingTranslatedMessage = false;
        }
    }
}
