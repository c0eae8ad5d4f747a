// Stand-in for Minecraft 26.1's HoverEvent: text shown when the pointer rests on a component.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
