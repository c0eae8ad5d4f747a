// Stand-in for Minecraft 26.1's MinecraftServer: one server thread, the player list and the overworld's saved data.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Server thread");
        t.setDaemon(true);
        return t;
    });
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private final PrintStream out;

    public MinecraftServer(Path worldDir, PrintStream out) {
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data")));
        this.out = out;
    }

    public ServerLevel getLevel(String dimension) {
        return Level.OVERWORLD.equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() { return playerList; }

    public boolean isDedicatedServer() { return true; }

    public void execute(Runnable task) {
        serverThread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }
}
