/*
 * Relays translator events as system chat messages to one target player on one server. setTarget
 * stores both in volatile fields, and onTranslatorEvent copies them to locals so each field is
 * read once per event. Events with no chat form are skipped, and an offline target receives
 * nothing.
 */
package net.lordevio.livetranslator.forge.event;

import java.util.UUID;

import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventChatMessages;
import net.lordevio.livetranslator.event.TranslatorEventListener;
import net.lordevio.livetranslator.forge.chat.CTextForgeConverter;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ForgeServerChatTranslatorListener implements TranslatorEventListener {
    private volatile MinecraftServer server;
    private volatile UUID targetPlayer;

    public void setTarget(MinecraftServer server, UUID playerUuid) {
        this.server = server;
        this.targetPlayer = playerUuid;
    }

    @Override
    public void onTranslatorEvent(TranslatorEvent event) {
        MinecraftServer srv = server;
        UUID target = targetPlayer;
        if (srv == null || target == null) {
            return;
        }

        CText msg = TranslatorEventChatMessages.toChatMessage(event);
        if (msg == null) {
            return;
        }

        ServerPlayer player = srv.getPlayerList().getPlayer(target);
        if (player != null) {
            player.sendSystemMessage(CTextForgeConverter.toComponent(msg));
        }

        // This check runs even when the player was offline, so a terminal event still ends the
        // feedback until setTarget is called again.
        if (TranslatorEventChatMessages.isTerminal(event)) {
            // Stop streaming feedback after a terminal event.
            targetPlayer = null;
        }
    }
}
