// Stand-in for Minecraft 26.1's LocalPlayer: the player of this client; system messages go to the chat HUD.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, GameProfile profile, ClientPacketListener connection) {
        super(profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.getChat().addMessage(message);
    }
}
