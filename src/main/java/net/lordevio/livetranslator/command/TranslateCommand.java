/*
 * Registers the client-side "livetranslator" command, which reads and changes the local
 * translation settings held in TranslationSettings and the model chosen in TranslatorManager.
 * Forge finds the class through its annotation and calls onRegisterClientCommands, which registers
 * the tree built by buildCommand. Each group follows one pattern: the bare literal prints the
 * current state, and the "on", "off" or "setLanguage" children write a setting and then confirm
 * it. Language arguments go through IsoLanguageArgumentType, so names are turned into codes before
 * they are stored. All feedback goes to the local player through ChatMessenger.sendToPlayer, and
 * handlers return 0 only when nothing was changed.
 */
package net.lordevio.livetranslator.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Set;

import net.lordevio.livetranslator.chat.ChatMessenger;
import net.lordevio.livetranslator.config.TranslationSettings;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes on the Forge event bus for the client dist only, so this tree is never registered on
 * a dedicated server.
 */
@Mod.EventBusSubscriber(
        value = Dist.CLIENT,
        modid = "livetranslator",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class TranslateCommand {

    /**
     * Uses the same root literal as the server-side tree.
     */
    private static final String BASE_COMMAND = "livetranslator";

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(buildCommand());
    }

    /**
     * The "lang" arguments use IsoLanguageArgumentType, whose parsed value is a String, so
     * StringArgumentType.getString can read it back. For example, "incomingTranslation setLanguage
     * Spanish" reaches the handler as "es". "setLanguage" has no executes of its own, so it fails
     * unless a language follows it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCommand() {
        return Commands.literal(BASE_COMMAND)
                .executes(ctx -> baseCommand())
                .then(Commands.literal("on")
                        .executes(ctx -> toggleTranslate(true)))
                .then(Commands.literal("off")
                        .executes(ctx -> toggleTranslate(false)))
                .then(Commands.literal("incomingTranslation")
                        .executes(ctx -> incomingTranslationCommand())
                        .then(Commands.literal("setLanguage")
                                .then(Commands.argument("lang", IsoLanguageArgumentType.isoLanguage())
                                        .executes(ctx -> setIncomingTranslationLanguageCommand(
                                                StringArgumentType.getString(ctx, "lang")
                                        ))))
                        .then(Commands.literal("on")
                                .executes(ctx -> toggleIncomingTranslationCommand(true)))
                        .then(Commands.literal("off")
                                .executes(ctx -> toggleIncomingTranslationCommand(false))))
                .then(Commands.literal("outgoingTranslation")
                        .executes(ctx -> outgoingTranslationCommand())
                        .then(Commands.literal("setLanguage")
                                .then(Commands.argument("lang", IsoLanguageArgumentType.isoLanguage())
                                        .executes(ctx -> setOutgoingTranslationLanguageCommand(
                                                StringArgumentType.getString(ctx, "lang")
                                        ))))
                        .then(Commands.literal("on")
                                .executes(ctx -> toggleOutGoingTranslationCommand(true)))
                        .then(Commands.literal("off")
                                .executes(ctx -> toggleOutGoingTranslationCommand(false))))
                .then(Commands.literal("useIncomingTranslationLanguageAsSource")
                        .executes(ctx -> useIncomingTranslationLanguageAsSourceCommand())
                        .then(Commands.literal("on")
                                .executes(ctx -> toggleUseIncomingTranslationLanguageAsSourceCommand(true)))
                        .then(Commands.literal("off")
                                .executes(ctx -> toggleUseIncomingTranslationLanguageAsSourceCommand(false))))
                .then(Commands.literal("shortcut")
                        .executes(ctx -> outgoingTranslationShortcutCommand())
                        .then(Commands.literal("on")
                                .executes(ctx -> toggleOutgoingTranslationShortcutCommand(true)))
                        .then(Commands.literal("off")
                                .executes(ctx -> toggleOutgoingTranslationShortcutCommand(false))))
                .then(Commands.literal("model")
                        .executes(ctx -> modelCommand())
                        .then(Commands.literal("switch")
                                .then(Commands.argument("modelName", StringArgumentType.string())
                                        .executes(ctx -> {
                                            // StringArgumentType.string() accepts a single
                                            // unquoted word or a quoted phrase, so a model name
                                            // that contains spaces must be quoted.
                                            String modelName = StringArgumentType.getString(ctx, "modelName");
                                            return switchModelCommand(modelName);
                                        }))));
    }

    /**
     * Prints a multi-line summary: the translator state, the current model, and then the full
     * incoming and outgoing blocks. The leading newline separates it from earlier chat lines.
     */
    private static int baseCommand() {
        Component state = switch (TranslationSettings.getTranslatorState()) {
            case ON -> ChatMessenger.ON_TEXT;
            case LOADING -> ChatMessenger.LOADING_TEXT;
            case OFF -> ChatMessenger.OFF_TEXT;
        };

        ChatMessenger.sendToPlayer(
                Component.literal("\nTranslator status: ")
                        .append(state)
                        .append("\n")
                        .append(currentModelText())
                        .append("\n")
                        .append(incomingTranslationCommandText())
                        .append("\n")
                        .append(outgoingTranslationCommandText())
        );

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Same rules as the server version: it returns 0 when the state already holds or when turning
     * on during LOADING. It sends no message when it succeeds.
     */
    private static int toggleTranslate(boolean toggle) {
        if (toggle) {
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.LOADING) {
                ChatMessenger.sendToPlayer(Component.literal("Translator is already ").append(ChatMessenger.LOADING_TEXT));
                return 0;
            }
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.ON) {
                ChatMessenger.sendToPlayer(Component.literal("Translator is already ").append(ChatMessenger.ON_TEXT));
                return 0;
            }
            TranslationSettings.toggleTranslator(true);
        } else {
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.OFF) {
                ChatMessenger.sendToPlayer(Component.literal("Translator is already ").append(ChatMessenger.OFF_TEXT));
                return 0;
            }
            TranslationSettings.toggleTranslator(false);
        }

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Shared by the bare "incomingTranslation" command and the overall status, so both show the
     * same text.
     */
    private static Component incomingTranslationCommandText() {
        return Component.literal("Incoming language translation")
                .append("\nStatus: ")
                .append(TranslationSettings.getIsIncomingTranslationEnabled()
                        ? ChatMessenger.ON_TEXT
                        : ChatMessenger.OFF_TEXT)
                .append("\nLanguage: ")
                .append(ChatMessenger.blue(TranslationSettings.getIncomingTranslationLanguage()));
    }

    private static int incomingTranslationCommand() {
        ChatMessenger.sendToPlayer(incomingTranslationCommandText());
        return Command.SINGLE_SUCCESS;
    }

    /**
     * lang has already been turned into an ISO code by the argument type, so only valid codes are
     * stored.
     */
    private static int setIncomingTranslationLanguageCommand(String lang) {
        TranslationSettings.setIncomingTranslationLanguage(lang);
        ChatMessenger.sendToPlayer(
                Component.literal("Incoming language set to: ").append(ChatMessenger.blue(lang))
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Writes the flag without comparing it to the old value, so repeating "on" still succeeds and
     * sends the same message.
     */
    private static int toggleIncomingTranslationCommand(boolean toggle) {
        TranslationSettings.setIsIncomingTranslationEnabled(toggle);
        ChatMessenger.sendToPlayer(
                Component.literal("Incoming message translation is : ")
                        .append(toggle ? ChatMessenger.ON_TEXT : ChatMessenger.OFF_TEXT)
        );
        return Command.SINGLE_SUCCESS;
    }

    private static Component outgoingTranslationCommandText() {
        return Component.literal("Outgoing language translation")
                .append("\nStatus: ")
                .append(TranslationSettings.getIsOutgoingTranslationEnabled()
                        ? ChatMessenger.ON_TEXT
                        : ChatMessenger.OFF_TEXT)
                .append("\nLanguage: ")
                .append(ChatMessenger.blue(TranslationSettings.getOutgoingTranslationLanguage()))
                .append("\nUse incoming language as source: ")
                .append(TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang()
                        ? ChatMessenger.ON_TEXT
                        : ChatMessenger.OFF_TEXT)
                .append("\nShortcut (@lang) enabled: ")
                .append(TranslationSettings.getIsOutgoingShortcutEnabled()
                        ? ChatMessenger.ON_TEXT
                        : ChatMessenger.OFF_TEXT);
    }

    private static int outgoingTranslationCommand() {
        ChatMessenger.sendToPlayer(outgoingTranslationCommandText());
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Like the incoming setter, it receives a code that has already been normalised.
     */
    private static int setOutgoingTranslationLanguageCommand(String lang) {
        TranslationSettings.setOutgoingTranslationLanguage(lang);
        ChatMessenger.sendToPlayer(
                Component.literal("Outgoing language set to: ").append(ChatMessenger.blue(lang))
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Always succeeds, with no check of the previous value.
     */
    private static int toggleOutGoingTranslationCommand(boolean toggle) {
        TranslationSettings.setIsOutgoingTranslationEnabled(toggle);
        ChatMessenger.sendToPlayer(
                Component.literal("Outgoing message translation is : ")
                        .append(toggle ? ChatMessenger.ON_TEXT : ChatMessenger.OFF_TEXT)
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Explains the result as the actual source language: the incoming language when the option is
     * on, otherwise the literal "auto".
     */
    private static int useIncomingTranslationLanguageAsSourceCommand() {
        boolean isOn = TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang();
        ChatMessenger.sendToPlayer(
                Component.literal("Use incoming language as source: ")
                        .append(isOn ? ChatMessenger.ON_TEXT : ChatMessenger.OFF_TEXT)
                        .append("\nWhen translating outgoing messages, the source language is ")
                        .append(isOn
                                ? ChatMessenger.blue(TranslationSettings.getIncomingTranslationLanguage())
                                : ChatMessenger.blue("auto"))
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The setting is written before the reply is built, so the message shows the source language
     * that now applies.
     */
    private static int toggleUseIncomingTranslationLanguageAsSourceCommand(boolean toggle) {
        TranslationSettings.setIsIncomingTranslationLanguageUsedForOutGoingSourceLang(toggle);
        ChatMessenger.sendToPlayer(
                Component.literal("Turned: ")
                        .append(toggle ? ChatMessenger.ON_TEXT : ChatMessenger.OFF_TEXT)
                        .append("\nWhen translating outgoing messages, the source language is ")
                        .append(toggle
                                ? ChatMessenger.blue(TranslationSettings.getIncomingTranslationLanguage())
                                : ChatMessenger.blue("auto"))
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Shows only the shortcut flag. The outgoing block shows the same value as part of its
     * summary.
     */
    private static int outgoingTranslationShortcutCommand() {
        ChatMessenger.sendToPlayer(
                Component.literal("Outgoing translation shortcut is: ")
                        .append(TranslationSettings.getIsOutgoingShortcutEnabled()
                                ? ChatMessenger.ON_TEXT
                                : ChatMessenger.OFF_TEXT)
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Always returns success, whatever the previous value was.
     */
    private static int toggleOutgoingTranslationShortcutCommand(boolean toggle) {
        TranslationSettings.setIsOutgoingShortcutEnabled(toggle);
        ChatMessenger.sendToPlayer(
                Component.literal("Outgoing translation shortcut turned ")
                        .append(toggle ? ChatMessenger.ON_TEXT : ChatMessenger.OFF_TEXT)
        );
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Reads the name from TranslatorManager each time, so the status always reflects the most
     * recent switch.
     */
    private static Component currentModelText() {
        return Component.literal("Current model: ")
                .append(ChatMessenger.blue(TranslatorManager.getCurrentTranslatorName()));
    }

    /**
     * Lists each name from TranslatorManager on its own line in the order the set gives them, and
     * colours the current model blue.
     */
    private static int modelCommand() {
        Set<String> modelNames = TranslatorManager.getAvailableTranslatorNames();
        String currentModelName = TranslatorManager.getCurrentTranslatorName();

        MutableComponent message = Component.literal("Available models:");
        for (String modelName : modelNames) {
            MutableComponent modelText;
            // Only an exact, case-sensitive match is highlighted. If the current name is not in
            // the set, no line is highlighted.
            if (modelName.equals(currentModelName)) {
                modelText = Component.literal(modelName)
                        .withStyle(style -> style.withColor(ChatFormatting.BLUE));
            } else {
                modelText = Component.literal(modelName);
            }

            message.append("\n").append(modelText);
        }

        ChatMessenger.sendToPlayer(message);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * setCurrentTranslator returns null when the switch fails, and the handler then returns 0 with
     * a red message. On success the reply shows the returned name rather than the typed one.
     */
    private static int switchModelCommand(String modelName) {
        String newModelName = TranslatorManager.setCurrentTranslator(modelName);
        if (newModelName != null) {
            ChatMessenger.sendToPlayer(Component.literal("Switched to: ").append(newModelName));
            return Command.SINGLE_SUCCESS;
        } else {
            ChatMessenger.sendToPlayer(ChatMessenger.red("Could not switch to: " + modelName));
            return 0;
        }
    }
}
