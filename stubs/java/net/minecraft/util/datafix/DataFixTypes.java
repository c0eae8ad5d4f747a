// Stand-in for Minecraft 26.1's DataFixTypes: which data fixers apply to saved data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
