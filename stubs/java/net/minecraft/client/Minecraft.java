// Stand-in for Minecraft 26.1's Minecraft client: one client thread, the local player, the chat HUD, the language.
package net.minecraft.client;

import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    private final ExecutorService clientThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Render thread");
        t.setDaemon(true);
        return t;
    });
    private final ChatComponent chat = new ChatComponent(this);
    private final LanguageManager languageManager;
    private final PrintStream out;

    public Minecraft(String language, PrintStream out) {
        this.languageManager = new LanguageManager(language);
        this.out = out;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ChatComponent getChat() { return chat; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void execute(Runnable task) {
        clientThread.execute(() -> {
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
