/*
 * Brigadier argument type for a language. parse reads one unquoted word and normalizes it to a
 * code through IsoLanguages, turning its IllegalArgumentException into a syntax error with a fixed
 * message. listSuggestions offers every suggestion IsoLanguages returns, whatever has been typed,
 * labelled in the client's own language when that can be read and in English otherwise.
 * getLanguage reads the parsed code back from the command context as a String.
 */
package net.lordevio.livetranslator.forge.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.lordevio.livetranslator.command.IsoLanguages;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class IsoLanguageArgumentType implements ArgumentType<String> {
    /**
     * Built once when the class loads, so the error text is fixed at that point rather than
     * computed per failure.
     */
    private static final SimpleCommandExceptionType INVALID_LANGUAGE =
            new SimpleCommandExceptionType(Component.literal(IsoLanguages.invalidLanguageMessage()));

    public static IsoLanguageArgumentType isoLanguage() {
        return new IsoLanguageArgumentType();
    }

    public static String getLanguage(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // readUnquotedString stops at the first character Brigadier does not allow in an unquoted
        // word, such as a space, so a multi-word name cannot be entered here.
        String input = reader.readUnquotedString();
        try {
            return IsoLanguages.normalizeToCode(input);
        } catch (IllegalArgumentException e) {
            throw INVALID_LANGUAGE.create();
        }
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggest immediately, no matter what has been typed.
        // Display names are localized using Minecraft's client locale.
        Locale displayLocale = getClientLocaleOrEnglish();
        for (IsoLanguages.Suggestion s : IsoLanguages.suggestions(displayLocale)) {
            builder.suggest(s.code(), Component.literal(s.label()));
        }
        return builder.buildFuture();
    }

    private static Locale getClientLocaleOrEnglish() {
        try {
            // The client's selected language code, e.g. "zh_cn".
            String code = Minecraft.getInstance().getLanguageManager().getSelected();
            if (code == null || code.isBlank()) {
                return Locale.ENGLISH;
            }
            // Example: "zh_cn" becomes the tag "zh-cn", which Locale reads as Chinese as used in
            // China.
            return Locale.forLanguageTag(code.replace('_', '-'));
        } catch (Throwable t) {
            return Locale.ENGLISH;
        }
    }
}
