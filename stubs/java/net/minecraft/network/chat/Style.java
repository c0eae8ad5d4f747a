// Stand-in for Minecraft 26.1's Style: colour, italics, hover and click events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only colour, italics and the two events are kept; the real style also has bold, font and more.
 */
public record Style(ChatFormatting color, boolean italic, HoverEvent hoverEvent, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(ChatFormatting color) { return new Style(color, italic, hoverEvent, clickEvent); }

    public Style withItalic(boolean italic) { return new Style(color, italic, hoverEvent, clickEvent); }

    public Style withHoverEvent(HoverEvent hoverEvent) { return new Style(color, italic, hoverEvent, clickEvent); }

    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, italic, hoverEvent, clickEvent); }
}
