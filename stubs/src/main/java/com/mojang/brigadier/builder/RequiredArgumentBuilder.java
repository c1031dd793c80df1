// Stand-in for Brigadier's required-argument builder, which no registry here serves: a node that
// takes a word its type can parse, and may suggest completions for it.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public final class RequiredArgumentBuilder extends ArgumentBuilder {
    private final ArgumentType type;
    private SuggestionProvider suggestionProvider;

    public RequiredArgumentBuilder(String name, ArgumentType type) {
        super(name);
        this.type = type;
    }

    public RequiredArgumentBuilder suggests(SuggestionProvider provider) {
        this.suggestionProvider = provider;
        return this;
    }

    public ArgumentType getType() {
        return type;
    }

    public SuggestionProvider getSuggestionProvider() {
        return suggestionProvider;
    }
}
