// Stand-in for Minecraft 26.1's ChatComponent: the chat HUD, newest line first. Each line added prints as
// "[Chat] ...", each line replaced as "[Chat edited] ...", with hover and click texts.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.server.Main;

public class ChatComponent {
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private List<GuiMessage> shownMessages = List.of();
    private final List<Consumer<Object[]>> addPlayerMessageTail = new ArrayList<>();
    private final Minecraft minecraft;
    private int ticks;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Where the host's mixin binding hooks a handler injected at the TAIL of addPlayerMessage. */
    public void injectAddPlayerMessageTail(Consumer<Object[]> handler) {
        addPlayerMessageTail.add(handler);
    }

    public void addMessage(Component message) {
        add(message, null, null, GuiMessage.Source.SYSTEM);
    }

    public void addPlayerMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        add(message, signature, tag, GuiMessage.Source.PLAYER);
        addPlayerMessageTail.forEach(h -> h.accept(new Object[] {message, signature, tag}));
    }

    private void add(Component message, MessageSignature signature, GuiMessageTag tag, GuiMessage.Source source) {
        allMessages.add(0, new GuiMessage(ticks++, message, signature, source, tag));
        minecraft.print("[Chat] " + Main.describe(message));
        shownMessages = List.copyOf(allMessages);
    }

    protected void refreshTrimmedMessages() {
        for (GuiMessage m : allMessages) {
            if (shownMessages.stream().noneMatch(s -> s == m)) minecraft.print("[Chat edited] " + Main.describe(m.content()));
        }
        shownMessages = List.copyOf(allMessages);
    }
}
