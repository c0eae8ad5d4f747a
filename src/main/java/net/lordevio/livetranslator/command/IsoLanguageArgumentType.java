/*
 * Defines a Brigadier argument that accepts either an ISO language code or an English language
 * name and always yields the lowercase code. A static block fills two lookup maps from the JDK's
 * ISO language list before any parse runs. parse checks the input against the known codes first
 * and falls back to the name map. listSuggestions offers every code that has an English name, with
 * the name shown as its tooltip.
 */
package net.lordevio.livetranslator.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

public class IsoLanguageArgumentType implements ArgumentType<String> {
    /**
     * Filled from Locale.getISOLanguages(), which gives lowercase codes such as "en", so a
     * lowercased input can be matched directly.
     */
    private static final Set<String> VALID_CODES = new HashSet<>(Arrays.asList(Locale.getISOLanguages()));
    
    // lowercase language name -> iso language code
    private static final Map<String, String> NAME_TO_CODE = new HashMap<>();
    
    // iso language code -> language name
    private static final Map<String, String> CODE_TO_NAME = new HashMap<>();
    
    static {
        for (String code : VALID_CODES) {
            Locale locale = new Locale(code);
            String display = locale.getDisplayLanguage(Locale.ENGLISH);
            // A code with no English display name gets no entry in either map. It can still be
            // typed as a code, but it is never suggested and can't be found by name.
            if (display.isBlank()) continue;
            
            String lowerDisplay = display.toLowerCase(Locale.ROOT);
            // If two codes share an English name, the code visited later in HashSet order
            // overwrites the earlier one, so only one of them can be reached by name.
            NAME_TO_CODE.put(lowerDisplay, code);
            CODE_TO_NAME.put(code, display);
        }
    }
    
    private static final SimpleCommandExceptionType INVALID_LANGUAGE = 
        new SimpleCommandExceptionType(Component.literal("Invalid language code. Use codes like 'en', 'es', 'fr', etc."));
    
    public static IsoLanguageArgumentType isoLanguage() {
        return new IsoLanguageArgumentType();
    }
    
    public static String getLanguage(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }
    
    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // readUnquotedString stops at the first space, so only single-word names can match.
        // Lowercasing with ROOT lets "FR" and "French" match the lowercase keys.
        String input = reader.readUnquotedString().toLowerCase(Locale.ROOT);
        
        if (VALID_CODES.contains(input)) {
            return input;
        }

        // Example: "French" becomes "french", which is not a code, so the map returns "fr".
        String code = NAME_TO_CODE.get(input);
        if (code != null) return code;

        // An empty word also ends here, because blank names were never added as keys.
        throw INVALID_LANGUAGE.create();
    }
    
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Re-sorted by English name on every request. Each suggestion inserts the code and shows
        // the name as its tooltip, and the builder's typed prefix filters the list.
        List<Map.Entry<String, String>> sorted = CODE_TO_NAME.entrySet().stream()
            .sorted(Map.Entry.comparingByValue())
            .toList();
        return SharedSuggestionProvider.suggest(sorted, builder, Map.Entry::getKey, entry -> Component.literal(entry.getValue()));
    }
}
