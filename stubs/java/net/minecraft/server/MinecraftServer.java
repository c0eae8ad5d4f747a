// Stand-in for Minecraft 26.1's MinecraftServer: one server thread, the player list and the overworld's saved data.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer extends BlockableEventLoop {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDir, PrintStream out) {
        super("Server thread", out);
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data")));
    }

    /**
     * Only the overworld exists here, while Minecraft also holds the nether and the end, which
     * give null here.
     */
    public ServerLevel getLevel(String dimension) {
        return Level.OVERWORLD.equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() { return playerList; }

    public boolean isDedicatedServer() { return true; }
}
