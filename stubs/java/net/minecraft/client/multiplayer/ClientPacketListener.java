// Stand-in for Minecraft 26.1's ClientPacketListener: the connection to a loopback server that echoes
// the local player's chat back as "<name> message".
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void sendChat(String message) {
        minecraft.print("[To server] " + message);
        String name = minecraft.player.getGameProfile().name();
        minecraft.execute(() -> minecraft.getChat().addPlayerMessage(
                Component.translatable("chat.type.text", Component.literal(name), Component.literal(message)), new MessageSignature(), null));
    }
}
