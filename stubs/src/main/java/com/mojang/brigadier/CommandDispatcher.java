// Stand-in for Brigadier's dispatcher, which no registry here serves. It parses a typed command
// word by word against the registered tree, runs the command of the node it ends on, and gives
// completions for the last, partial word.
package com.mojang.brigadier;

import java.util.TreeSet;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public final class CommandDispatcher {
    private final LiteralArgumentBuilder root = new LiteralArgumentBuilder("");

    public void register(LiteralArgumentBuilder command) {
        root.then(command);
    }

    /**
     * Throws IllegalArgumentException when a word matches no child, or the last node has no
     * command; the command does not run then.
     */
    public int execute(String input) {
        CommandContext context = new CommandContext();
        ArgumentBuilder node = root;
        for (String word : input.split(" ", -1)) {
            node = child(node, word, context);
            if (node == null) throw new IllegalArgumentException("Unknown command: " + input);
        }
        if (node.getCommand() == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /**
     * Sorted completions for the last word of the input, which may be partial or empty.
     */
    public TreeSet<String> getCompletionSuggestions(String input) {
        CommandContext context = new CommandContext();
        String[] words = input.split(" ", -1);
        String partial = words[words.length - 1];
        ArgumentBuilder node = root;
        for (int i = 0; i < words.length - 1 && node != null; i++) node = child(node, words[i], context);
        TreeSet<String> suggestions = new TreeSet<>();
        if (node == null) return suggestions;
        for (ArgumentBuilder child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder && child.getName().startsWith(partial)) {
                suggestions.add(child.getName());
            } else if (child instanceof RequiredArgumentBuilder argument && argument.getSuggestionProvider() != null) {
                suggestions.addAll(argument.getSuggestionProvider().getSuggestions(context, new SuggestionsBuilder(partial)).join().getList());
            }
        }
        return suggestions;
    }

    // A literal child whose name equals the word comes first, else an argument child whose type
    // takes it; its value goes into the context.
    private static ArgumentBuilder child(ArgumentBuilder node, String word, CommandContext context) {
        for (ArgumentBuilder child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder && child.getName().equals(word)) return child;
        }
        for (ArgumentBuilder child : node.getChildren()) {
            if (!(child instanceof RequiredArgumentBuilder argument)) continue;
            Object value = argument.getType().parse(word);
            if (value == null) continue;
            context.putArgument(argument.getName(), value);
            return child;
        }
        return null;
    }
}
