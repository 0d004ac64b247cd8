// Stand-in for Brigadier's command dispatcher (the real library is not served here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Words are separated by single spaces. At each node, a literal child equal to the next word is the only
 * candidate; otherwise the argument children are tried in order, and the first whose subtree consumes the
 * rest of the input wins. Nodes whose requirement fails for the source are skipped.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs a parse: unknown, incomplete or unparsable input throws a {@link CommandSyntaxException}. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.cursor < parse.input.length()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            throw (parse.steps.isEmpty()
                    ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(parse.getReader());
        }
        Command<S> command = parse.steps.isEmpty() ? null : parse.steps.get(parse.steps.size() - 1).node().getCommand();
        if (command == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
        }
        // Only the last matched node's command runs, and unlike Brigadier no redirect or fork is
        // followed.
        return command.run(new CommandContext<>(parse.source, parse.arguments(parse.steps.size())));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new ParseResults<>(input, source, List.of(), 0, List.of()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, ParseResults<S> sofar) {
        String input = sofar.input;
        int start = sofar.cursor;
        if (start >= input.length()) {
            return sofar;
        }
        int wordEnd = input.indexOf(' ', start);
        CommandNode<S> literal = node.getChild(input.substring(start, wordEnd < 0 ? input.length() : wordEnd));
        List<CommandNode<S>> candidates = new ArrayList<>();
        if (literal instanceof LiteralCommandNode) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                if (!(child instanceof LiteralCommandNode)) {
                    candidates.add(child);
                }
            }
        }
        List<CommandSyntaxException> errors = new ArrayList<>();
        ParseResults<S> partial = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(sofar.source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            ParseResults.Step<S> step = new ParseResults.Step<>(child, reader.getCursor(), value);
            ParseResults<S> result;
            if (!reader.canRead(2)) {
                // End of input (a single trailing space included).
                result = sofar.then(step, input.length());
            } else if (child.getChildren().isEmpty()) {
                result = sofar.then(step, reader.getCursor() + 1);
            } else {
                result = parseNodes(child, sofar.then(step, reader.getCursor() + 1));
            }
            if (result.cursor >= input.length()) {
                return result;
            }
            if (partial == null) {
                partial = result;
            }
        }
        return partial != null ? partial : sofar.withErrors(errors);
    }

    /**
     * Completes the last word of the parsed input: literal children of the node before it that start with it
     * (ignoring case), plus what the suggestion providers of argument children offer. Sorted, without duplicates.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int end = parse.input.length();
        CommandNode<S> parent = root;
        int start = 0;
        int stepCount = 0;
        for (ParseResults.Step<S> step : parse.steps) {
            if (step.end() >= end) {
                break;
            }
            parent = step.node();
            start = step.end() + 1;
            stepCount++;
        }
        CommandContext<S> context = new CommandContext<>(parse.source, parse.arguments(stepCount));
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(parse.input, Math.min(start, end))));
            } catch (CommandSyntaxException ignored) {
                // A provider that fails offers nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            Set<String> texts = new LinkedHashSet<>();
            for (CompletableFuture<Suggestions> future : futures) {
                future.join().getList().forEach(s -> texts.add(s.getText()));
            }
            List<String> sorted = new ArrayList<>(texts);
            sorted.sort(String.CASE_INSENSITIVE_ORDER);
            List<Suggestion> list = new ArrayList<>();
            sorted.forEach(text -> list.add(new Suggestion(text)));
            return new Suggestions(list);
        });
    }
}
