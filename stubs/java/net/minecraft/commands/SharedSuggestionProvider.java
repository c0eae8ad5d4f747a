// Stand-in for Minecraft 26.1's SharedSuggestionProvider: suggests the candidates that start with what is typed.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates, builder, Function.identity(), candidate -> null);
    }

    static <T> CompletableFuture<Suggestions> suggest(Iterable<T> candidates, SuggestionsBuilder builder,
                                                      Function<T, String> text, Function<T, Message> tooltip) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (T candidate : candidates) {
            String suggestion = text.apply(candidate);
            // Only prefixes match here; the real provider also matches where a word starts after a
            // separator such as an underscore.
            if (suggestion.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(suggestion, tooltip.apply(candidate));
        }
        return builder.buildFuture();
    }
}
