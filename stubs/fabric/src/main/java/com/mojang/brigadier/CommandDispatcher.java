// Stand-in for Brigadier: a plain replacement so the parts can run here; not the real Brigadier API.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/**
 * Parses a command line (without the slash) word by word down the tree: a literal child that equals
 * the next word is taken alone, otherwise every argument child is tried.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Brigadier's execute also runs redirects and forks and applies each node's requirement during
     * parsing; this stub only runs the command on the last parsed node.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, input, 0, new Parse<>());
        if (parse.end < input.length()) {
            if (parse.error != null) {
                throw parse.error;
            }
            throw new CommandSyntaxException((parse.nodes.isEmpty() ? "Unknown command: " : "Incorrect argument for command: ") + input);
        }
        CommandNode<S> last = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1);
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException((last == null ? "Unknown command: " : "Incomplete command: ") + input);
        }
        return last.getCommand().run(new CommandContext<>(source, parse.arguments));
    }

    /** Suggestions for the word that ends the (partial) input, sorted and without duplicates. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's getCompletionSuggestions takes the ParseResults from parse and returns
        // Suggestion objects with text ranges; this stub takes the raw input and source and yields
        // plain strings.
        Parse<S> parse = parse(root, input, 0, new Parse<>());
        CommandNode<S> parent = root;
        int start = 0;
        for (int i = 0; i < parse.nodes.size() && parse.ends.get(i) < input.length(); i++) {
            parent = parse.nodes.get(i);
            start = parse.ends.get(i) + 1;
        }
        CommandContext<S> context = new CommandContext<>(source, parse.arguments);
        String remaining = input.substring(start).toLowerCase(Locale.ROOT);
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.isLiteral()) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    result.add(child.getName());
                }
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                result.addAll((child.getCustomSuggestions() != null
                        ? child.getCustomSuggestions().getSuggestions(context, builder)
                        : child.getType().listSuggestions(context, builder)).join().getList());
            } catch (CommandSyntaxException ignored) {
                // no suggestions from this child
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(result)));
    }

    /**
     * Brigadier makes parse public, taking the input and source and returning ParseResults; here
     * it is private, so a parse cannot be reused between execute and suggestions.
     */
    private Parse<S> parse(CommandNode<S> node, String input, int pos, Parse<S> parsed) {
        int space = input.indexOf(' ', pos);
        String word = input.substring(pos, space < 0 ? input.length() : space);
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> candidates = literal != null && literal.isLiteral() ? List.of(literal)
                : node.getChildren().stream().filter(c -> !c.isLiteral()).toList();
        Parse<S> best = null;
        for (CommandNode<S> child : candidates) {
            String token = child.isLiteral() || !child.getType().greedy() ? word : input.substring(pos);
            if (token.isEmpty()) {
                continue;
            }
            Object value = null;
            if (!child.isLiteral()) {
                try {
                    value = child.getType().parse(token);
                } catch (CommandSyntaxException e) {
                    if (candidates.size() == 1) {
                        parsed.error = e;
                    }
                    continue;
                }
            }
            Parse<S> next = parsed.with(child, pos + token.length(), value);
            if (next.end + 1 < input.length()) {
                next = parse(child, input, next.end + 1, next);
            }
            if (best == null || next.end == input.length() && best.end < input.length()) {
                best = next;
            }
        }
        return best != null ? best : parsed;
    }

    private static final class Parse<S> {
        final List<CommandNode<S>> nodes = new ArrayList<>();
        final List<Integer> ends = new ArrayList<>();
        final Map<String, Object> arguments = new HashMap<>();
        int end;
        CommandSyntaxException error;

        Parse<S> with(CommandNode<S> node, int nodeEnd, Object value) {
            Parse<S> next = new Parse<>();
            next.nodes.addAll(nodes);
            next.nodes.add(node);
            next.ends.addAll(ends);
            next.ends.add(nodeEnd);
            next.arguments.putAll(arguments);
            if (value != null) {
                next.arguments.put(node.getName(), value);
            }
            next.end = nodeEnd;
            return next;
        }
    }
}
