// Stand-in for Mojang's Brigadier: parses a command line against the tree and runs it, or completes it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(new StringReader(input), source, args);
        if (node.getCommand() == null) throw unknown();
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Takes the raw line here, where Brigadier completes from the ParseResults that parse
     * produces, and this stub completes only the word after the last space.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int split = input.lastIndexOf(' ') + 1;
        String partial = input.substring(split);
        Map<String, Object> args = new HashMap<>();
        List<Suggestion> out = new ArrayList<>();
        try {
            CommandNode<S> node = walk(new StringReader(input.substring(0, Math.max(split - 1, 0))), source, args);
            CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;
            for (CommandNode<S> child : parent.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    // Literal names match the typed prefix case-sensitively here, while
                    // Brigadier's literal nodes compare both in lower case.
                    if (child.getName().startsWith(partial)) out.add(new Suggestion(child.getName(), null));
                } else {
                    out.addAll(child.getType().listSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(partial)).join().list());
                }
            }
        } catch (CommandSyntaxException ignored) {
            // nothing to complete after a line that does not parse
        }
        return CompletableFuture.completedFuture(new Suggestions(out));
    }

    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw unknown();
                reader.skip();
                if (!reader.canRead()) break;
            }
            node = parseChild(node.getRedirect() != null ? node.getRedirect() : node, reader, source, args);
        }
        return node;
    }

    private CommandNode<S> parseChild(CommandNode<S> parent, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (CommandNode<S> child : parent.getChildren()) {
            reader.setCursor(start);
            if (child.getType() == null && child.canUse(source)
                    && reader.readUnquotedString().equals(child.getName()) && endOfWord(reader)) {
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.getType().parse(reader);
                if (endOfWord(reader)) {
                    args.put(child.getName(), value);
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        reader.setCursor(start);
        throw error != null ? error : unknown();
    }

    private static boolean endOfWord(StringReader reader) {
        return !reader.canRead() || reader.peek() == ' ';
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException(() -> "Unknown or incomplete command");
    }
}
