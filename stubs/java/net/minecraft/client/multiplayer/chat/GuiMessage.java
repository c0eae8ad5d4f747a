// Stand-in for Minecraft 26.1's GuiMessage: one line of the chat HUD.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, Source source, GuiMessageTag tag) {
    public enum Source { PLAYER, SYSTEM }
}
