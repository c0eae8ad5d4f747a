// Stand-in for Minecraft 26.1's Minecraft client: one client thread, the local player, the chat HUD, the language.
package net.minecraft.client;

import java.io.PrintStream;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public LocalPlayer player;
    private final ChatComponent chat = new ChatComponent(this);
    private final LanguageManager languageManager;

    public Minecraft(String language, PrintStream out) {
        super("Render thread", out);
        this.languageManager = new LanguageManager(language);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ChatComponent getChat() { return chat; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }
}
