/*
 * Initializes the mod on Fabric's common entry point. It points the mod data folder at the
 * loader's config directory and loads the runtime config from that folder into Services. It then
 * starts TranslatorManager and registers a JVM shutdown hook that stops the translator, the event
 * bus listeners, the server commands and the server chat interceptor.
 */
package net.lordevio.livetranslator.fabric;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.command.CommonServerCommands;
import net.lordevio.livetranslator.config.RuntimeConfigBootstrap;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.event.TranslatorLoggerListener;
import net.lordevio.livetranslator.event.TranslatorStateUpdater;
import net.lordevio.livetranslator.fabric.chat.ServerChatInterceptor;
import net.lordevio.livetranslator.fabric.command.FabricServerCommandPlatform;
import net.lordevio.livetranslator.fabric.event.FabricServerTranslatorFeedback;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.ModDataFolder;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveTranslator implements ModInitializer {

    /**
     * Serves as both the data folder name under the config directory and the SLF4J logger name.
     */
    public static final String MOD_ID = "livetranslator";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {

        Path baseDir = FabricLoader.getInstance().getConfigDir();
        ModDataFolder.setup(baseDir, MOD_ID);

        // ModDataFolder.get() is read right after setup, so the runtime config comes from the
        // folder set up for this mod id; TranslatorManager.init() follows once Services holds it.
        Services.setRuntimeConfig(RuntimeConfigBootstrap.init(ModDataFolder.get()));
        TranslatorManager.init();
        createShutdownHook();
        registerListeners();
        registerCommands();

        ServerChatInterceptor.register();
    }

    private static void createShutdownHook() {
        // The hook runs on its own thread when the JVM exits, so the translator is stopped outside
        // the game thread.
        Runtime.getRuntime().addShutdownHook(new Thread(LiveTranslator::shutdown));
    }

    private static void shutdown() {
        LiveTranslatorLogger.LOGGER.info("shutting down....");
        TranslatorManager.stopTranslator();
        LiveTranslatorLogger.LOGGER.info("shutdown complete.");
    }

    private static void registerCommands() {
        // Runs whenever Fabric builds a command dispatcher. It passes the Fabric platform plus
        // factories for literal nodes and string arguments, and word() accepts one token with no
        // spaces.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            CommonServerCommands.register(
                    dispatcher,
                    new FabricServerCommandPlatform(),
                    Commands::literal,
                    name -> Commands.argument(name, StringArgumentType.word())
            );
        });
    }

    private static void registerListeners() {
        TranslatorEventBus.register(FabricServerTranslatorFeedback.LISTENER);
        TranslatorEventBus.register(new TranslatorStateUpdater());
        TranslatorEventBus.register(new TranslatorLoggerListener());
    }
}
