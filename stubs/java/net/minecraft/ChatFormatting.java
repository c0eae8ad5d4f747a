// Stand-in for Minecraft 26.1's ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, BLUE, GRAY
}
