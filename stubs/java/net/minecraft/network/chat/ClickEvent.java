// Stand-in for Minecraft 26.1's ClickEvent: text put into the chat box when a component is clicked.
package net.minecraft.network.chat;

public interface ClickEvent {
    record SuggestCommand(String command) implements ClickEvent {
    }
}
