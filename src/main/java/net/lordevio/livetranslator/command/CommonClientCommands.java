/*
 * Registers the livetranslator client command tree and its ltc alias on a Brigadier dispatcher
 * without depending on a platform. The caller supplies the literal and argument builders plus a
 * CommandPlatform that delivers replies. Each leaf reads or writes TranslationSettings or
 * TranslatorManager and answers with a CText built from the CommonChat color helpers. Handlers
 * return 1 on success and 0 when nothing changed or the action failed, and that int is the result
 * Brigadier hands back for the command.
 */
package net.lordevio.livetranslator.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.Set;
import java.util.function.Function;

import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.settings.TranslationSettings;
import net.lordevio.livetranslator.text.CText;
import net.lordevio.livetranslator.translation.TranslatorManager;

public final class CommonClientCommands {
    private CommonClientCommands() {}

    /**
     * Platform hook for building string arguments; language falls back to whatever string builds
     * unless a platform overrides it.
     */
    public interface ArgumentFactory<S> {
        RequiredArgumentBuilder<S, String> string(String name);
        RequiredArgumentBuilder<S, String> stringGreedy(String name);
        default RequiredArgumentBuilder<S, String> language(String name) {
            return string(name);
        }
    }

    /**
     * root is registered before the alias because the alias redirects to a node built from it;
     * calling this twice on one dispatcher registers the same literals again.
     */
    public static <S> void register(
        CommandDispatcher<S> dispatcher,
        CommandPlatform<S> platform,
        Function<String, LiteralArgumentBuilder<S>> literal,
        ArgumentFactory<S> args
    ) {
        // Each group node has its own executes, so typing a group without a subcommand prints that
        // group's status, e.g. "livetranslator outgoingTranslation" shows the outgoing block,
        // while its on and off children change the value.
        LiteralArgumentBuilder<S> root =
            literal.apply("livetranslator")
                .executes(ctx -> baseCommand(platform, ctx.getSource()))
                .then(literal.apply("on").executes(ctx -> toggleTranslate(platform, ctx.getSource(), true)))
                .then(literal.apply("off").executes(ctx -> toggleTranslate(platform, ctx.getSource(), false)))
                .then(
                    literal.apply("incomingTranslation")
                        .executes(ctx -> incomingTranslationCommand(platform, ctx.getSource()))
                        .then(
                            literal.apply("setLanguage")
                                .then(args.language("lang").executes(ctx ->
                                    setIncomingTranslationLanguageCommand(platform, ctx.getSource(),
                                        StringArgumentType.getString(ctx, "lang"))))
                        )
                        .then(literal.apply("on").executes(ctx -> toggleIncomingTranslationCommand(platform, ctx.getSource(), true)))
                        .then(literal.apply("off").executes(ctx -> toggleIncomingTranslationCommand(platform, ctx.getSource(), false)))
                )
                .then(
                    literal.apply("outgoingTranslation")
                        .executes(ctx -> outgoingTranslationCommand(platform, ctx.getSource()))
                        .then(
                            literal.apply("setLanguage")
                                .then(args.language("lang").executes(ctx ->
                                    setOutgoingTranslationLanguageCommand(platform, ctx.getSource(),
                                        StringArgumentType.getString(ctx, "lang"))))
                        )
                        .then(literal.apply("on").executes(ctx -> toggleOutGoingTranslationCommand(platform, ctx.getSource(), true)))
                        .then(literal.apply("off").executes(ctx -> toggleOutGoingTranslationCommand(platform, ctx.getSource(), false)))
                        .then(
                            literal.apply("useIncomingTranslationLanguageAsSource")
                                .executes(ctx -> useIncomingTranslationLanguageAsSourceCommand(platform, ctx.getSource()))
                                .then(literal.apply("on").executes(ctx ->
                                    toggleUseIncomingTranslationLanguageAsSourceCommand(platform, ctx.getSource(), true)))
                                .then(literal.apply("off").executes(ctx ->
                                    toggleUseIncomingTranslationLanguageAsSourceCommand(platform, ctx.getSource(), false)))
                        )
                        .then(
                            literal.apply("shortcut")
                                .executes(ctx -> outgoingTranslationShortcutCommand(platform, ctx.getSource()))
                                .then(literal.apply("on").executes(ctx ->
                                    toggleOutgoingTranslationShortcutCommand(platform, ctx.getSource(), true)))
                                .then(literal.apply("off").executes(ctx ->
                                    toggleOutgoingTranslationShortcutCommand(platform, ctx.getSource(), false)))
                        )
                )
                .then(
                    literal.apply("model")
                        .executes(ctx -> modelCommand(platform, ctx.getSource()))
                        .then(
                            literal.apply("switch").then(
                                args.stringGreedy("modelName").executes(ctx ->
                                    switchModelCommand(platform, ctx.getSource(),
                                        StringArgumentType.getString(ctx, "modelName")))
                            )
                        )
                );

        dispatcher.register(root);

        // The alias redirects to the tree, so "ltc incomingTranslation on" reaches the same
        // handler; its own executes handles a bare "ltc" with the full status report.
        dispatcher.register(
            literal.apply("ltc")
                .executes(ctx -> baseCommand(platform, ctx.getSource()))
                .redirect(root.build())
        );
    }

    /**
     * Shorthands for a line break and plain text, used to build multi-line replies.
     */
    private static CText nl() { return CText.literal("\n"); }
    private static CText t(String s) { return CText.literal(s); }

    /**
     * The switch expression covers all three translator states, so adding a state stops this from
     * compiling until it is handled here.
     */
    private static CText stateText() {
        return switch (TranslationSettings.getTranslatorState()) {
            case ON -> CommonChat.ON_TEXT;
            case LOADING -> CommonChat.LOADING_TEXT;
            case OFF -> CommonChat.OFF_TEXT;
        };
    }

    /**
     * Shows the manager's current translator name in blue.
     */
    private static CText currentModelText() {
        return t("Current model: ")
            .append(CommonChat.blue(TranslatorManager.getCurrentTranslatorName()));
    }

    /**
     * Three lines: title, ON or OFF status, and the language code in blue; shared by the status
     * report and the incomingTranslation group command.
     */
    private static CText incomingTranslationCommandText() {
        return t("Incoming language translation")
            .append(nl()).append(t("Status: "))
            .append(TranslationSettings.getIsIncomingTranslationEnabled() ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT)
            .append(nl()).append(t("Language: "))
            .append(CommonChat.blue(TranslationSettings.getIncomingTranslationLanguage()));
    }

    /**
     * Same layout as the incoming block, with two extra lines for the source-language option and
     * the shortcut switch.
     */
    private static CText outgoingTranslationCommandText() {
        return t("Outgoing language translation")
            .append(nl()).append(t("Status: "))
            .append(TranslationSettings.getIsOutgoingTranslationEnabled() ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT)
            .append(nl()).append(t("Language: "))
            .append(CommonChat.blue(TranslationSettings.getOutgoingTranslationLanguage()))
            .append(nl()).append(t("Use incoming language as source: "))
            .append(TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang()
                ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT)
            .append(nl()).append(t("Shortcut (@lang) enabled: "))
            .append(TranslationSettings.getIsOutgoingShortcutEnabled()
                ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT);
    }

    /**
     * Full status report: translator state, current model, then the incoming and outgoing blocks,
     * with the leading newline starting it on a fresh line.
     */
    private static <S> int baseCommand(CommandPlatform<S> platform, S source) {
        CText msg = t("\nTranslator status: ")
            .append(stateText()).append(nl())
            .append(currentModelText()).append(nl())
            .append(incomingTranslationCommandText()).append(nl())
            .append(outgoingTranslationCommandText());

        platform.send(source, msg);
        return 1;
    }

    /**
     * Returns 0 with a notice when the request changes nothing: ON or LOADING block an "on"
     * request, OFF blocks an "off" request. LOADING can still be turned off, e.g. state LOADING
     * plus "off" calls toggleTranslator(false) and returns 1. On success nothing is sent from
     * here.
     */
    private static <S> int toggleTranslate(CommandPlatform<S> platform, S source, boolean toggle) {
        if (toggle) {
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.LOADING) {
                platform.send(source, t("Translator is already ").append(CommonChat.LOADING_TEXT));
                return 0;
            }

            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.ON) {
                platform.send(source, t("Translator is already ").append(CommonChat.ON_TEXT));
                return 0;
            }

            TranslationSettings.toggleTranslator(true);
        } else {
            if (TranslationSettings.getTranslatorState() == TranslationSettings.TranslatorState.OFF) {
                platform.send(source, t("Translator is already ").append(CommonChat.OFF_TEXT));
                return 0;
            }
            TranslationSettings.toggleTranslator(false);
        }
        return 1;
    }

    private static <S> int incomingTranslationCommand(CommandPlatform<S> platform, S source) {
        platform.send(source, incomingTranslationCommandText());
        return 1;
    }

    /**
     * The language string is stored and echoed exactly as typed, with no check in this method.
     */
    private static <S> int setIncomingTranslationLanguageCommand(CommandPlatform<S> platform, S source, String lang) {
        TranslationSettings.setIncomingTranslationLanguage(lang);
        platform.send(source, t("Incoming language set to: ").append(CommonChat.blue(lang)));
        return 1;
    }

    /**
     * Unlike the global toggle, this sets the value even if it already holds and always returns 1.
     */
    private static <S> int toggleIncomingTranslationCommand(CommandPlatform<S> platform, S source, boolean toggle) {
        TranslationSettings.setIsIncomingTranslationEnabled(toggle);
        platform.send(source, t("Incoming message translation is : ").append(toggle ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT));
        return 1;
    }

    private static <S> int outgoingTranslationCommand(CommandPlatform<S> platform, S source) {
        platform.send(source, outgoingTranslationCommandText());
        return 1;
    }

    /**
     * Stores the outgoing target as typed; an enabled shortcut still overrides it per message.
     */
    private static <S> int setOutgoingTranslationLanguageCommand(CommandPlatform<S> platform, S source, String lang) {
        TranslationSettings.setOutgoingTranslationLanguage(lang);
        platform.send(source, t("Outgoing language set to: ").append(CommonChat.blue(lang)));
        return 1;
    }

    private static <S> int toggleOutGoingTranslationCommand(CommandPlatform<S> platform, S source, boolean toggle) {
        TranslationSettings.setIsOutgoingTranslationEnabled(toggle);
        platform.send(source, t("Outgoing message translation is : ").append(toggle ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT));
        return 1;
    }

    /**
     * Shows "auto" as the outgoing source when the option is off, which matches the null source
     * that planOutgoing passes on.
     */
    private static <S> int useIncomingTranslationLanguageAsSourceCommand(CommandPlatform<S> platform, S source) {
        boolean isOn = TranslationSettings.getIsIncomingTranslationLanguageUsedForOutGoingSourceLang();
        platform.send(source,
            t("Use incoming language as source: ").append(isOn ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT)
                .append(nl())
                .append(t("When translating outgoing messages, the source language is "))
                .append(isOn
                    ? CommonChat.blue(TranslationSettings.getIncomingTranslationLanguage())
                    : CommonChat.blue("auto"))
        );
        return 1;
    }

    /**
     * When turned on, the reply shows the incoming language now used as the source, read after the
     * setting has been written.
     */
    private static <S> int toggleUseIncomingTranslationLanguageAsSourceCommand(CommandPlatform<S> platform, S source, boolean toggle) {
        TranslationSettings.setIsIncomingTranslationLanguageUsedForOutGoingSourceLang(toggle);
        platform.send(source,
            t("Turned: ").append(toggle ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT).append(nl())
                .append(t("When translating outgoing messages, the source language is "))
                .append(toggle
                    ? CommonChat.blue(TranslationSettings.getIncomingTranslationLanguage())
                    : CommonChat.blue("auto"))
        );
        return 1;
    }

    /**
     * Reports only the switch; the outgoing group command shows it with the other outgoing
     * settings.
     */
    private static <S> int outgoingTranslationShortcutCommand(CommandPlatform<S> platform, S source) {
        platform.send(source,
            t("Outgoing translation shortcut is: ")
                .append(TranslationSettings.getIsOutgoingShortcutEnabled() ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT)
        );
        return 1;
    }

    /**
     * Turning this off does not stop shortcut parsing: a typed shortcut is then sent literally and
     * a feedback mark is left for the player.
     */
    private static <S> int toggleOutgoingTranslationShortcutCommand(CommandPlatform<S> platform, S source, boolean toggle) {
        TranslationSettings.setIsOutgoingShortcutEnabled(toggle);
        platform.send(source, t("Outgoing translation shortcut turned ").append(toggle ? CommonChat.ON_TEXT : CommonChat.OFF_TEXT));
        return 1;
    }

    /**
     * Lists each name from the manager, with the current one in blue by exact string match; the
     * order follows the returned Set, and an empty set gives just the header.
     */
    private static <S> int modelCommand(CommandPlatform<S> platform, S source) {
        Set<String> modelNames = TranslatorManager.getAvailableTranslatorNames();
        String currentModelName = TranslatorManager.getCurrentTranslatorName();

        CText message = t("Available models:");
        for (String modelName : modelNames) {
            CText modelText = modelName.equals(currentModelName) ? CommonChat.blue(modelName) : t(modelName);
            message = message.append(nl()).append(modelText);
        }

        platform.send(source, message);
        return 1;
    }

    /**
     * setCurrentTranslator returns the selected name or null; the confirmation shows the returned
     * name rather than the typed one, and null gives a red notice and 0.
     */
    private static <S> int switchModelCommand(CommandPlatform<S> platform, S source, String modelName) {
        String newModelName = TranslatorManager.setCurrentTranslator(modelName);
        if (newModelName != null) {
            platform.send(source, t("Switched to: ").append(t(newModelName)));
            return 1;
        }
        platform.send(source, CommonChat.red("Could not switch to: " + modelName));
        return 0;
    }
}
