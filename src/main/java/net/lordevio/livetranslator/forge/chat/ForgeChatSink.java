package net.lordevio.livetranslator.forge.chat;

import net.lordevio.livetranslator.chat.ChatSink;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ForgeChatSink implements ChatSink {

    @Override
    public void sendToPlayer(CText message) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return; // not in world
        Component mc = CTextForgeConverter.toComponent(message); // convert to vanilla Component
        player.sendSystemMessage(mc); // send to player's chat
    }
}
