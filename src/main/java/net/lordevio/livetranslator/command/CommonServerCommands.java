/*
 * Defines the shared chat commands for toggling the global translator and each player's
 * translation settings, independent of any one server platform. register builds one Brigadier tree
 * under "livetranslatorserver" plus an "lts" alias, and every handler reaches players,
 * permissions, the settings store and message sending only through the Platform adapter. The
 * global state lives in TranslationSettings, while per-player settings live in the
 * PlayerSettingsStore that the platform returns for the source's server. Handlers return 1 on
 * success and 0 when a toggle asks for the state the translator already has.
 */
package net.lordevio.livetranslator.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.UUID;
import java.util.function.Function;

import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.settings.PlayerSettingsStore;
import net.lordevio.livetranslator.settings.PlayerTranslationSettings;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.settings.TranslationSettings.TranslatorState;
import net.lordevio.livetranslator.text.CText;

public final class CommonServerCommands {
	private CommonServerCommands() {}

	/**
	 * Supplies the platform's own string-argument builder, so this shared tree never builds
	 * argument nodes itself.
	 */
	public interface ArgumentFactory<S> {
		RequiredArgumentBuilder<S, String> word(String name);
	}

	/**
	 * Adapter that each server platform implements; the command source type S and the server
	 * object stay opaque here and are only passed back into these methods.
	 */
	public interface Platform<S> {
		boolean hasPermission(S src, int level);

		boolean isPlayer(S src);

		UUID playerUuid(S src);

		Object server(S src);

		PlayerSettingsStore store(Object server);

		void markDirty(Object server);

		void send(S src, CText text);

		/**
		 * Called just before the global translator state is changed; the default does nothing, so
		 * a platform only overrides it if it wants the source to follow translator events.
		 */
		default void watchTranslatorEvents(S src) {
		}
	}

	private static final CText ENABLED_TEXT = CText.literal("ENABLED").color(CText.Color.GREEN);

	private static final CText DISABLED_TEXT = CText.literal("DISABLED").color(CText.Color.RED);

	private static CText nl() {
		return CText.literal("\n");
	}

	/**
	 * The switch covers ON, LOADING and OFF, each mapped to its shared coloured label from
	 * CommonChat.
	 */
	private static CText translatorStateText() {
		return switch (TranslationSettings.getTranslatorState()) {
			case ON -> CommonChat.ON_TEXT;
			case LOADING -> CommonChat.LOADING_TEXT;
			case OFF -> CommonChat.OFF_TEXT;
		};
	}

	/**
	 * The "on" and "off" nodes need permission level 2, and "enable", "disable" and "language" are
	 * only offered to player sources, since their handlers look up settings by player UUID.
	 * "language" with no argument reports the current language, and with one word it stores that
	 * word.
	 */
	public static <S> void register(CommandDispatcher<S> dispatcher, Platform<S> p, Function<String, LiteralArgumentBuilder<S>> lit, ArgumentFactory<S> arg) {
		var root = lit.apply("livetranslatorserver").executes(ctx -> CommonServerCommands.base(p, ctx.getSource())).then(lit.apply("translator").executes(ctx -> CommonServerCommands.translatorInfo(p, ctx.getSource())).then(lit.apply("on").requires(src -> p.hasPermission(src, 2)).executes(ctx -> CommonServerCommands.toggleTranslator(p, ctx.getSource(), true))).then(lit.apply("off").requires(src -> p.hasPermission(src, 2)).executes(ctx -> CommonServerCommands.toggleTranslator(p, ctx.getSource(), false)))).then(lit.apply("enable").requires(p::isPlayer).executes(ctx -> CommonServerCommands.setPlayerTranslationsEnabled(p, ctx.getSource(), true))).then(lit.apply("disable").requires(p::isPlayer).executes(ctx -> CommonServerCommands.setPlayerTranslationsEnabled(p, ctx.getSource(), false))).then(lit.apply("language").requires(p::isPlayer).executes(ctx -> CommonServerCommands.getPlayerLanguage(p, ctx.getSource())).then(arg.word("lang").executes(ctx -> CommonServerCommands.setPlayerLanguage(p, ctx.getSource(), StringArgumentType.getString(ctx, "lang")))));
		dispatcher.register(root);
		// The alias runs the summary itself when given no arguments and redirects anything after
		// it to a tree built from root, so "lts language fr" behaves like the full command name.
		dispatcher.register(lit.apply("lts").executes(ctx -> CommonServerCommands.base(p, ctx.getSource())).redirect(root.build()));
	}

	private static <S> int base(Platform<S> p, S src) {
		CText state = translatorStateText();
		// Non-player sources, such as the console, have no per-player settings, so they only get
		// the global state line.
		if (!p.isPlayer(src)) {
			p.send(src, CText.literal("Global translator: ").append(state));
			return 1;
		}
		Object server = p.server(src);
		PlayerSettingsStore store = p.store(server);
		PlayerTranslationSettings playerSettings = store.get(p.playerUuid(src));
		// The message starts with a newline so that the three lines of the summary begin on their
		// own line in chat.
		CText m = CText.literal("").append(nl()).append(CText.literal("Global translator: ")).append(state).append(nl()).append(CText.literal("Your translations: ")).append(playerSettings.translationsEnabled() ? ENABLED_TEXT : DISABLED_TEXT).append(nl()).append(CText.literal("Your language: ")).append(CommonChat.blue(playerSettings.language()));
		p.send(src, m);
		return 1;
	}

	private static <S> int translatorInfo(Platform<S> p, S src) {
		p.send(src, CText.literal("Global translator: ").append(translatorStateText()));
		return 1;
	}

	private static <S> int toggleTranslator(Platform<S> p, S src, boolean enable) {
		TranslatorState currentState = TranslationSettings.getTranslatorState();
		// Enabling is refused while the translator is ON or still LOADING, so a second start is
		// never requested during startup.
		if (enable) {
			if (currentState == TranslatorState.ON) {
				p.send(src, CText.literal("Translator is already ").append(CommonChat.ON_TEXT));
				return 0;
			}
			if (currentState == TranslatorState.LOADING) {
				p.send(src, CText.literal("Translator is already ").append(CommonChat.LOADING_TEXT));
				return 0;
			}
			p.watchTranslatorEvents(src);
			TranslationSettings.toggleTranslator(true);
			return 1;
		}
		// Disabling is refused only when the state is OFF, so a translator that is still LOADING
		// can be turned off.
		if (currentState == TranslatorState.OFF) {
			p.send(src, CText.literal("Translator is already ").append(CommonChat.OFF_TEXT));
			return 0;
		}
		p.watchTranslatorEvents(src);
		TranslationSettings.toggleTranslator(false);
		return 1;
	}

	private static <S> int getPlayerLanguage(Platform<S> p, S src) {
		Object server = p.server(src);
		PlayerSettingsStore store = p.store(server);
		PlayerTranslationSettings settings = store.get(p.playerUuid(src));
		p.send(src, CText.literal("Your language: ").append(CommonChat.blue(settings.language())));
		return 1;
	}

	private static <S> int setPlayerLanguage(Platform<S> p, S src, String lang) {
		Object server = p.server(src);
		PlayerSettingsStore store = p.store(server);
		// The word is stored exactly as typed; no language-code check is made here.
		store.setLanguage(p.playerUuid(src), lang);
		// The server is marked dirty after each store change so the new setting is treated as
		// changed server state.
		p.markDirty(server);
		p.send(src, CText.literal("Your language is now: ").append(CommonChat.blue(lang)));
		return 1;
	}

	private static <S> int setPlayerTranslationsEnabled(Platform<S> p, S src, boolean enabled) {
		Object server = p.server(src);
		PlayerSettingsStore store = p.store(server);
		store.setTranslationsEnabled(p.playerUuid(src), enabled);
		p.markDirty(server);
		p.send(src, CText.literal("Your translations: ").append(enabled ? ENABLED_TEXT : DISABLED_TEXT));
		return 1;
	}
}
