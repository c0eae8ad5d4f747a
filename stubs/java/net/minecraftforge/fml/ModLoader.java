// Stand-in for Forge's mod loading: finds the @Mod and @Mod.EventBusSubscriber classes beside META-INF/mods.toml,
// registers the subscribers' @SubscribeEvent methods, constructs the mod and, on the client, posts FMLClientSetupEvent.
package net.minecraftforge.fml;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ModLoader {
    private ModLoader() {}

    /** Loads the mod and returns the mixin configs its manifest names. */
    public static List<String> launch(Path gameDir, Dist dist) {
        FMLPaths.loadAbsolutePaths(gameDir);
        try {
            URL toml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
            Path root = Path.of(toml.toURI()).getParent().getParent();
            Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/mods.toml")));
            // Only the first modId in mods.toml is read, whereas Forge loads every mod entry the
            // file lists.
            String modId = id.find() ? id.group(1) : "";
            Class<?> modClass = null;
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(root)) {
                classFiles = files.filter(p -> p.toString().endsWith(".class")).toList();
            }
            for (Path file : classFiles) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) modClass = type;
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                    subscribe(type);
                }
            }
            if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
            // Only a no-argument constructor is used here; Forge can also pass its mod loading
            // context to a constructor that takes it.
            modClass.getDeclaredConstructor().newInstance();
            // Client setup is the only lifecycle event posted here; Forge also posts common setup
            // on both sides, among others.
            if (dist == Dist.CLIENT) FMLClientSetupEvent.BUS.post(new FMLClientSetupEvent());
            try (InputStream in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                return configs == null ? List.of() : Arrays.asList(configs.split(","));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load the Forge mod", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> type) throws ReflectiveOperationException {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            EventBus bus = (EventBus) method.getParameterTypes()[0].getField("BUS").get(null);
            if (method.getReturnType() == boolean.class) {
                bus.addListener((Predicate) e -> (boolean) invoke(method, e));
            } else {
                bus.addListener((Consumer) e -> invoke(method, e));
            }
        }
    }

    private static Object invoke(Method method, Object event) {
        try {
            return method.invoke(null, event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Listener failed: " + method, e);
        }
    }
}
