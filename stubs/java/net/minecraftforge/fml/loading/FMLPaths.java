// Stand-in for Forge's FMLPaths: the game and config folders.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/**
 * The real enum also lists the mods folder and others.
 */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path root) {
        gameDir = root.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
