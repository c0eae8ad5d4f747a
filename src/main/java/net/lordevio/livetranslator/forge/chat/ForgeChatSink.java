package net.lordevio.livetranslator.forge.chat;

import net.lordevio.livetranslator.chat.ChatSink;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class ForgeChatSink implements ChatSink {

    @Override
    public void sendToPlayer(CText message) {
        // With no player loaded the message is dropped, not queued for later.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return; // not in world
        player.sendSystemMessage(CTextForgeConverter.toComponent(message)); // convert to vanilla Component, send to player's chat
    }
}
