// Stand-in for Minecraft 26.1's Level: a dimension of the world.
package net.minecraft.world.level;

public class Level {
    public static final String OVERWORLD = "minecraft:overworld";
}
