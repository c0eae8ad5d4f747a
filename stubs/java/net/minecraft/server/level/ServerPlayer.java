// Stand-in for Minecraft 26.1's ServerPlayer: a joined player; messages sent to it print as "[Name] ...".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    /**
     * Always overworld; real game: the player's level.
     */
    public ServerLevel level() {
        return server.getLevel(ServerLevel.OVERWORLD);
    }

    @Override
    public void sendSystemMessage(Component message) {
        server.print("[" + getGameProfile().name() + "] " + Main.describe(message));
    }
}
