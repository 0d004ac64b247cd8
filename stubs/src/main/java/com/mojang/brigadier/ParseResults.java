// Stand-in for Brigadier's parse results (the real library is not served here).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The path a parse took through the tree: matched nodes with where each ended, where it stopped, and why. */
public class ParseResults<S> {
    record Step<S>(CommandNode<S> node, int end, Object value) {
    }

    final String input;
    final S source;
    final List<Step<S>> steps;
    /** Where parsing stopped; equal to the input length when all of it was consumed. */
    final int cursor;
    final List<CommandSyntaxException> errors;

    ParseResults(String input, S source, List<Step<S>> steps, int cursor, List<CommandSyntaxException> errors) {
        this.input = input;
        this.source = source;
        this.steps = List.copyOf(steps);
        this.cursor = cursor;
        this.errors = List.copyOf(errors);
    }

    ParseResults<S> then(Step<S> step, int newCursor) {
        List<Step<S>> next = new ArrayList<>(steps);
        next.add(step);
        return new ParseResults<>(input, source, next, newCursor, List.of());
    }

    ParseResults<S> withErrors(List<CommandSyntaxException> newErrors) {
        return new ParseResults<>(input, source, steps, cursor, newErrors);
    }

    Map<String, Object> arguments(int stepCount) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (Step<S> step : steps.subList(0, stepCount)) {
            if (step.value() != null) {
                arguments.put(step.node().getName(), step.value());
            }
        }
        return arguments;
    }

    /** A reader over the input, positioned where parsing stopped. */
    public StringReader getReader() {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }
}
