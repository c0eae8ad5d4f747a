// Stand-in for Minecraft 26.1's ComponentContents: what a component shows before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
