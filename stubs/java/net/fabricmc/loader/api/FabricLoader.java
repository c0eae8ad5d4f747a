// Stand-in for Fabric Loader: reads fabric.mod.json, calls its "main" (and on the client "client") entrypoints,
// and answers the game's config folder.
package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * Null until launch runs, unlike Fabric Loader, which is ready before any entrypoint is
     * called.
     */
    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** Loads the mod and returns the mixin configs its fabric.mod.json names. */
    public static List<String> launch(Path gameDir, boolean client) {
        instance = new FabricLoader(gameDir);
        try (InputStreamReader in = new InputStreamReader(FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Entries must be plain class names here and these lists must exist, while Fabric
            // Loader also accepts adapter objects and lets lists be absent.
            for (JsonElement e : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) create(e.getAsString())).onInitialize();
            }
            if (client) {
                for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                    ((ClientModInitializer) create(e.getAsString())).onInitializeClient();
                }
            }
            List<String> mixins = new ArrayList<>();
            mod.getAsJsonArray("mixins").forEach(e -> mixins.add(e.getAsString()));
            return mixins;
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load fabric.mod.json", e);
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
