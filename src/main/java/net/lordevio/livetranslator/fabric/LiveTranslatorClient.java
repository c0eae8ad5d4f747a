/*
 * Initializes the client the same way as the common entry point, setting up the data folder,
 * runtime config, translator and shutdown hook. It then installs a chat sink that writes to the
 * local player and registers client commands with word, greedy and ISO-language arguments. Finally
 * it adds the client chat listener and hooks outgoing chat so typed messages can be translated
 * before they are sent.
 */
package net.lordevio.livetranslator.fabric;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.nio.file.Path;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.command.CommonClientCommands;
import net.lordevio.livetranslator.config.RuntimeConfigBootstrap;
import net.lordevio.livetranslator.event.ClientChatTranslatorListener;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.event.TranslatorLoggerListener;
import net.lordevio.livetranslator.event.TranslatorStateUpdater;
import net.lordevio.livetranslator.fabric.chat.FabricChatSink;
import net.lordevio.livetranslator.fabric.chat.OutgoingChatTranslator;
import net.lordevio.livetranslator.fabric.command.FabricClientCommandPlatform;
import net.lordevio.livetranslator.fabric.command.IsoLanguageArgumentType;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.ModDataFolder;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;

public class LiveTranslatorClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		// Uses the same config directory and mod id as the common initializer, so both resolve the
		// same data folder path.
		Path baseDir = FabricLoader.getInstance().getConfigDir();
		ModDataFolder.setup(baseDir, LiveTranslator.MOD_ID);

		Services.setRuntimeConfig(RuntimeConfigBootstrap.init(ModDataFolder.get()));
		TranslatorManager.init();
		createShutdownHook();
		registerListeners();
		registerCommands();

		OutgoingChatTranslator.register();
	}

	private static void createShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread(LiveTranslatorClient::shutdown));
	}

	private static void shutdown() {
		LiveTranslatorLogger.LOGGER.info("shutting down....");
		TranslatorManager.stopTranslator();
		LiveTranslatorLogger.LOGGER.info("shutdown complete.");
	}

	private static void registerCommands() {
		// The sink is installed once, before the callback is registered, so commands built later
		// can print to the local player through FabricChatSink.
		Services.init(new FabricChatSink());

		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			CommonClientCommands.register(
					dispatcher,
					new FabricClientCommandPlatform(),
					ClientCommands::literal,
					new CommonClientCommands.ArgumentFactory<>() {
						@Override
						public RequiredArgumentBuilder<FabricClientCommandSource, String> string(String name) {
							return ClientCommands.argument(name, StringArgumentType.word());
						}

						@Override
						public RequiredArgumentBuilder<FabricClientCommandSource, String> stringGreedy(String name) {
							return ClientCommands.argument(name, StringArgumentType.greedyString());
						}

						@Override
						public RequiredArgumentBuilder<FabricClientCommandSource, String> language(String name) {
							return ClientCommands.argument(name, IsoLanguageArgumentType.isoLanguage());
						}
					}
			);
		});
	}

	private static void registerListeners() {
		// Registers the client chat listener plus the same state-updater and logger listener types
		// the server side uses.
		TranslatorEventBus.register(new ClientChatTranslatorListener());
		TranslatorEventBus.register(new TranslatorStateUpdater());
		TranslatorEventBus.register(new TranslatorLoggerListener());
	}

}
