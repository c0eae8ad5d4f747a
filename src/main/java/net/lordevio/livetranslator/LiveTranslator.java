/*
 * Bootstraps the mod when Forge constructs it. It prepares a data folder under the config
 * directory, wires translator events to listeners, hooks server command registration and chat
 * interception, and arranges for the translator to be stopped. Shutdown is reached by two routes,
 * the JVM shutdown hook and the server-stopping event, so it may run twice in one session.
 * Client-only listeners are added later, in the client setup event, because they touch client
 * classes.
 */
package net.lordevio.livetranslator;

import java.nio.file.Path;

import net.lordevio.livetranslator.chat.ChatTranslatorListener;
import net.lordevio.livetranslator.chat.ServerChatInterceptor;
import net.lordevio.livetranslator.command.ServerTranslateCommand;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.event.TranslatorLoggerListener;
import net.lordevio.livetranslator.event.TranslatorStateUpdater;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.ModDataFolder;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("livetranslator")
public class LiveTranslator {

    /** Forge mod id. */
    public static final String MOD_ID = "livetranslator";

    public LiveTranslator() {
        // The config directory is the base for the mod's data folder, named by the mod id; it is
        // set up before any registration below.
        Path baseDir = FMLPaths.CONFIGDIR.get();
        ModDataFolder.setup(baseDir, MOD_ID);
        createShutdownHook();
        registerListenersServerAndClient();

        // These go on the Forge game bus rather than the mod bus, so stopping a server (including
        // a client leaving its own world) stops the translator even while the game keeps running.
        MinecraftForge.EVENT_BUS.addListener(LiveTranslator::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(LiveTranslator::onServerStopping);

        // Registered on both sides; the handler itself returns early unless it runs on a dedicated
        // server.
        ServerChatInterceptor.register();
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        ServerTranslateCommand.register(event);
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        shutdown();
    }

    @Mod.EventBusSubscriber(modid = LiveTranslator.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {

        /** Hook into FMLClientSetupEvent on the MOD EventBus. */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // We can safely register client-only listeners here.
            LiveTranslator.registerClientOnlyListeners();
        }

    }

    private static void createShutdownHook() {
        // Runs shutdown on JVM exit, covering exits where no server-stopping event is raised.
        Runtime.getRuntime().addShutdownHook(new Thread(LiveTranslator::shutdown));
    }

    /**
     * @implNote
     * This function should be idempotent: it should be safe to call more than once.
     */
    private static void shutdown() {
        LiveTranslatorLogger.LOGGER.info("shutting down....");
        // This is the only real work here, so running shutdown twice depends on stopTranslator
        // tolerating an already stopped translator.
        TranslatorManager.stopTranslator();
        LiveTranslatorLogger.LOGGER.info("shutdown complete.");
    }

    private static void registerListenersServerAndClient() {
        // These two are registered on every side, unlike the chat listener below.
        TranslatorEventBus.register(new TranslatorStateUpdater());
        TranslatorEventBus.register(new TranslatorLoggerListener());
    }

    private static void registerClientOnlyListeners() {
        // The chat listener calls the client Minecraft instance, so it is registered only from the
        // client setup hook above.
        TranslatorEventBus.register(new ChatTranslatorListener());
    }
}
