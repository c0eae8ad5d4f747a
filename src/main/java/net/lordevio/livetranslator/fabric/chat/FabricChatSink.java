/*
 * Shows CText messages in the local player's chat as system messages, dropping them when no player
 * exists, such as before joining a world.
 */
package net.lordevio.livetranslator.fabric.chat;

import net.lordevio.livetranslator.chat.ChatSink;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class FabricChatSink implements ChatSink {
    @Override
    public void sendToPlayer(CText message) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        player.sendSystemMessage(CTextFabricConverter.toComponent(message));
    }
}
