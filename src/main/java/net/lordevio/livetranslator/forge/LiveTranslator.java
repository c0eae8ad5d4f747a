/*
 * Forge mod entry point that wires the shared translator core to the platform. The constructor
 * runs on both sides. It prepares the data folder under Forge's config directory and loads the
 * runtime config from it. It then initialises TranslatorManager, adds a JVM shutdown hook,
 * registers the side-neutral event listeners, and hooks server commands, server stopping and chat
 * interception. Client-only setup waits for the client setup event, which installs the chat
 * listener, the chat sink behind Services, and client commands. The server-stopping handler and
 * the JVM hook both call the same shutdown method.
 */
package net.lordevio.livetranslator.forge;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.nio.file.Path;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.command.CommonClientCommands;
import net.lordevio.livetranslator.command.CommonServerCommands;
import net.lordevio.livetranslator.config.RuntimeConfigBootstrap;
import net.lordevio.livetranslator.event.ClientChatTranslatorListener;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.event.TranslatorLoggerListener;
import net.lordevio.livetranslator.event.TranslatorStateUpdater;
import net.lordevio.livetranslator.forge.chat.ForgeChatSink;
import net.lordevio.livetranslator.forge.chat.ServerChatInterceptor;
import net.lordevio.livetranslator.forge.command.ForgeClientCommandPlatform;
import net.lordevio.livetranslator.forge.command.ForgeServerCommandPlatform;
import net.lordevio.livetranslator.forge.command.IsoLanguageArgumentType;
import net.lordevio.livetranslator.forge.event.ForgeServerTranslatorFeedback;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.ModDataFolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(LiveTranslator.MOD_ID)
public class LiveTranslator {

    public static final String MOD_ID = "livetranslator";

    public LiveTranslator() {

        // ModDataFolder.setup must come first, because the config bootstrap on the next step reads
        // ModDataFolder.get().
        Path baseDir = FMLPaths.CONFIGDIR.get();
        ModDataFolder.setup(baseDir, MOD_ID);

        // Initialize config - common to client & server
        Services.setRuntimeConfig(RuntimeConfigBootstrap.init(ModDataFolder.get()));

        TranslatorManager.init();

        // When the server stops and the JVM then exits, shutdown runs twice, so
        // TranslatorManager.stopTranslator is called twice.
        createShutdownHook();

        // The bus calls listeners in the order they were added: feedback, state updater, logger.
        // The client chat listener is added later, during client setup, so it runs last.
        registerListenersServerAndClient();

        // register commands
        RegisterCommandsEvent.BUS.addListener(LiveTranslator::onRegisterCommands);

        // stop translator when the server stops
        ServerStoppingEvent.BUS.addListener(LiveTranslator::onServerStopping);

        // listen for chat
        ServerChatInterceptor.register();
    }

    /* ===================== Server ===================== */

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        // StringArgumentType.word accepts a single unquoted token, so these server command
        // arguments cannot contain spaces.
        CommonServerCommands.register(
                event.getDispatcher(),
                new ForgeServerCommandPlatform(),
                Commands::literal,
                name -> Commands.argument(name, StringArgumentType.word())
        );
    }

    /* ===================== Server shutdown ===================== */

    private static void onServerStopping(ServerStoppingEvent event) {
        shutdown();
    }

    /* ===================== Client ===================== */

    @Mod.EventBusSubscriber(
            modid = LiveTranslator.MOD_ID,
            bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT
    )
    public static class ClientEvents {

        /**
         * Runs only on the client. The chat listener is registered before Services.init, so its
         * isInitialized check drops any event posted between the two calls.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            registerClientOnlyListeners();

            // Services for client chat messages
            Services.init(new ForgeChatSink());

            // Hooked here, inside the Dist.CLIENT subscriber, so only the client side registers
            // client commands.
            RegisterClientCommandsEvent.BUS.addListener(LiveTranslator::onRegisterClientCommands);
        }
    }


    /* ===================== Shutdown hook ===================== */

    private static void createShutdownHook() {
        // The hook thread runs shutdown as the JVM exits, which covers exits that never fire
        // ServerStoppingEvent.
        Runtime.getRuntime().addShutdownHook(
                new Thread(LiveTranslator::shutdown)
        );
    }

    /**
     * Shared by the server-stopping handler and the JVM shutdown hook, so it can run more than
     * once in one process.
     */
    private static void shutdown() {
        LiveTranslatorLogger.LOGGER.info("shutting down....");
        TranslatorManager.stopTranslator();
        LiveTranslatorLogger.LOGGER.info("shutdown complete.");
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The factory gives client commands three argument kinds: a single word, a greedy string,
        // and the argument type from IsoLanguageArgumentType.isoLanguage().
        CommonClientCommands.register(
                event.getDispatcher(),
                new ForgeClientCommandPlatform(),
                Commands::literal,
                new CommonClientCommands.ArgumentFactory<CommandSourceStack>() {
                    @Override
                    public RequiredArgumentBuilder<CommandSourceStack, String> string(String name) {
                        return Commands.argument(name, StringArgumentType.word());
                    }
                    @Override
                    public RequiredArgumentBuilder<CommandSourceStack, String> stringGreedy(String name) {
                        // greedyString consumes everything up to the end of the input, so an
                        // argument built this way must be the last one in its command.
                        return Commands.argument(name, StringArgumentType.greedyString());
                    }
                    @Override
                    public RequiredArgumentBuilder<CommandSourceStack, String> language(String name) {
                        return Commands.argument(name, IsoLanguageArgumentType.isoLanguage());
                    }
                });
    }

    /**
     * Called once from the constructor, so these listeners receive every posted event on both
     * client and server.
     */
    private static void registerListenersServerAndClient() {
        TranslatorEventBus.register(ForgeServerTranslatorFeedback.LISTENER);
        TranslatorEventBus.register(new TranslatorStateUpdater());
        TranslatorEventBus.register(new TranslatorLoggerListener());
    }

    /**
     * Called only from client setup, after the shared listeners, so chat output is the last
     * listener on the bus.
     */
    private static void registerClientOnlyListeners() {
        TranslatorEventBus.register(new ClientChatTranslatorListener());
    }
}
