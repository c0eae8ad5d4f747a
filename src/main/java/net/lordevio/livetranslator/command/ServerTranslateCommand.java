/*
 * Builds the server-side "livetranslator" command tree. Operators can switch the shared translator
 * on and off, and each player can read or set their own language and translations flag. Per-player
 * values are read from and written to the ServerPlayerTranslationSettings object that is fetched
 * from the running server on each call. register must be given a RegisterCommandsEvent for the
 * tree to exist. Every handler reports back through sendText, which adds a common prefix.
 */
package net.lordevio.livetranslator.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.lordevio.livetranslator.chat.ChatMessenger;
import net.lordevio.livetranslator.config.PlayerTranslationSettings;
import net.lordevio.livetranslator.config.TranslationSettings;
import net.lordevio.livetranslator.settings.ServerPlayerTranslationSettings;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class ServerTranslateCommand {
    
    private static final String BASE_COMMAND = "livetranslator";
    private static final String MOD_PREFIX = "[LiveTranslator] ";
    
    /**
     * Built once and reused by the status, query and toggle replies.
     */
    private static final Component ENABLED_TEXT = ChatMessenger.green("ENABLED");
    private static final Component DISABLED_TEXT = ChatMessenger.red("DISABLED");

    /**
     * Every reply gets the "[LiveTranslator] " prefix. Passing false to sendSuccess keeps the
     * message from being broadcast to other operators.
     */
    private static void sendText(Component message, CommandContext<CommandSourceStack> ctx) {
        Component text = Component.literal(MOD_PREFIX).append(message);
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> text, false);
    }

    private ServerTranslateCommand() {}
    
    public static void register(RegisterCommandsEvent event) {
        // "on" and "off" need permission level 2. "language" and "translations" are shown only to
        // sources whose entity is a ServerPlayer, so the console and command blocks get only the
        // bare status command.
        event.getDispatcher().register(
            Commands.literal(BASE_COMMAND)
                .executes(ServerTranslateCommand::baseCommand)
                .then(Commands.literal("on")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> toggleTranslate(true, ctx)))
                .then(Commands.literal("off")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> toggleTranslate(false, ctx)))
                .then(Commands.literal("language")
                    .requires(source -> source.getEntity() instanceof ServerPlayer)
                    .executes(ServerTranslateCommand::getPlayerLanguage)
                    .then(Commands.argument("lang", StringArgumentType.word())
                        .executes(ctx -> setPlayerLanguage(ctx, StringArgumentType.getString(ctx, "lang")))))
                .then(Commands.literal("translations")
                    .requires(source -> source.getEntity() instanceof ServerPlayer)
                    .executes(ServerTranslateCommand::getPlayerTranslationsEnabled)
                    .then(Commands.literal("on")
                        .executes(ctx -> setPlayerTranslationsEnabled(ctx, true)))
                    .then(Commands.literal("off")
                        .executes(ctx -> setPlayerTranslationsEnabled(ctx, false))))
        );
    }
    
    /**
     * A player sees the translator state, their language and their flag, for example "ON, en,
     * ENABLED". Any other source sees the state alone.
     */
    private static int baseCommand(CommandContext<CommandSourceStack> ctx) {
        Component translatorState = switch (TranslationSettings.getTranslatorState()) {
            case ON -> ChatMessenger.ON_TEXT;
            case LOADING -> ChatMessenger.LOADING_TEXT;
            case OFF -> ChatMessenger.OFF_TEXT;
        };
        
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getEntity() instanceof ServerPlayer p ? p : null;
        if (player != null) {
            ServerPlayerTranslationSettings serverState = ServerPlayerTranslationSettings.get(source.getServer());
            // The result is used without a null check, so get must return settings even for a
            // player who has never changed any.
            PlayerTranslationSettings playerState = serverState.get(player.getUUID());
            
            String playerLang = playerState.language();
            boolean playerTranslationEnabled = playerState.translationsEnabled();
            
            Component playerStatusText = Component.literal("")
                .append(translatorState)
                .append(Component.literal(", "))
                .append(ChatMessenger.blue(playerLang))
                .append(Component.literal(", "))
                .append(playerTranslationEnabled ? ENABLED_TEXT : DISABLED_TEXT);
            
            sendText(playerStatusText, ctx);
        } else {
            sendText(translatorState, ctx);
        }
        
        return Command.SINGLE_SUCCESS;
    }
    
    /**
     * Returns 0 and changes nothing when the requested state already holds. Turning on is also
     * refused while LOADING, but turning off is allowed from both ON and LOADING.
     */
    private static int toggleTranslate(boolean toggle, CommandContext<CommandSourceStack> ctx) {
        if (toggle) {
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.LOADING) {
                sendText(Component.literal("Translator is already ").append(ChatMessenger.LOADING_TEXT), ctx);
                return 0;
            }
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.ON) {
                sendText(Component.literal("Translator is already ").append(ChatMessenger.ON_TEXT), ctx);
                return 0;
            }
            // No confirmation is sent here on success.
            TranslationSettings.toggleTranslator(true);
        } else {
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.OFF) {
                sendText(Component.literal("Translator is already ").append(ChatMessenger.OFF_TEXT), ctx);
                return 0;
            }
            TranslationSettings.toggleTranslator(false);
        }
        return Command.SINGLE_SUCCESS;
    }
    
    private static int getPlayerLanguage(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a CommandSyntaxException for a non-player source. The requires guard already
        // hides this branch from such sources, so this acts as a second check.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerPlayerTranslationSettings serverState = ServerPlayerTranslationSettings.get(ctx.getSource().getServer());
        PlayerTranslationSettings settings = serverState.get(player.getUUID());
        
        sendText(Component.literal("Your current language is: ").append(ChatMessenger.blue(settings.language())), ctx);
        return Command.SINGLE_SUCCESS;
    }
    
    /**
     * lang comes from StringArgumentType.word(), so any single word is accepted and stored exactly
     * as typed, with no ISO lookup.
     */
    private static int setPlayerLanguage(CommandContext<CommandSourceStack> ctx, String lang) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        ServerPlayerTranslationSettings serverState = ServerPlayerTranslationSettings.get(source.getServer());
        serverState.setLanguage(player.getUUID(), lang);
        
        sendText(Component.literal("Your language is now: ").append(ChatMessenger.blue(lang)), ctx);
        return Command.SINGLE_SUCCESS;
    }
    
    private static int getPlayerTranslationsEnabled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerPlayerTranslationSettings serverState = ServerPlayerTranslationSettings.get(ctx.getSource().getServer());
        PlayerTranslationSettings settings = serverState.get(player.getUUID());
        
        sendText(
            Component.literal("Translations are currently: ")
                .append(settings.translationsEnabled() ? ENABLED_TEXT : DISABLED_TEXT),
            ctx
        );
        return Command.SINGLE_SUCCESS;
    }
    
    /**
     * Writes the flag without checking its current value and always returns success. The reply
     * states the new value, not whether it changed.
     */
    private static int setPlayerTranslationsEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        ServerPlayerTranslationSettings serverState = ServerPlayerTranslationSettings.get(source.getServer());
        serverState.setTranslationsEnabled(player.getUUID(), enabled);
        
        Component msg = enabled 
            ? Component.literal("Translations ").append(ENABLED_TEXT)
            : Component.literal("Translations ").append(DISABLED_TEXT);
        
        sendText(msg, ctx);
        return Command.SINGLE_SUCCESS;
    }
}
