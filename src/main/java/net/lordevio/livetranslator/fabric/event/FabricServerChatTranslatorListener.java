/*
 * Relays translator events as chat lines to whichever player was last set as target. Each event is
 * converted to a chat message, delivered if that player is online, and after a terminal event a
 * fresh setTarget call is needed before later events reach anyone.
 */
package net.lordevio.livetranslator.fabric.event;

import java.util.UUID;

import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventChatMessages;
import net.lordevio.livetranslator.event.TranslatorEventListener;
import net.lordevio.livetranslator.fabric.chat.CTextFabricConverter;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Forwards {@link net.lordevio.livetranslator.event.TranslatorEvent}s to a single player's chat.
 *
 * Events without a chat message are skipped; the target is cleared after a terminal event.
 */
public final class FabricServerChatTranslatorListener implements TranslatorEventListener {
    /**
     * Volatile so a target set from a command is seen when events are delivered on another thread.
     */
    private volatile MinecraftServer server;
    private volatile UUID targetPlayer;

    public void setTarget(MinecraftServer server, UUID playerUuid) {
        this.server = server;
        this.targetPlayer = playerUuid;
    }

    @Override
    public void onTranslatorEvent(TranslatorEvent event) {
        // Copied into locals so the null checks and the uses below see the same values even if
        // setTarget runs meanwhile.
        MinecraftServer server = this.server;
        UUID target = this.targetPlayer;
        if (server == null || target == null) return;

        CText msg = TranslatorEventChatMessages.toChatMessage(event);
        if (msg == null) return;

        ServerPlayer player = server.getPlayerList().getPlayer(target);
        // An offline target is skipped but not cleared here; a terminal event still clears it
        // below.
        if (player != null) {
            player.sendSystemMessage(CTextFabricConverter.toComponent(msg));
        }

        if (TranslatorEventChatMessages.isTerminal(event)) {
            // One-shot: subsequent events should not spam chat.
            this.targetPlayer = null;
        }
    }
}
