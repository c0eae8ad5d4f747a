// Stand-in for Minecraft 26.1's GuiMessageTag: the marker shown beside a chat line.
package net.minecraft.client.multiplayer.chat;

public final class GuiMessageTag {
}
