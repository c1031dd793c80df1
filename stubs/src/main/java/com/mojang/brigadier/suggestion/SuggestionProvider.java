// Stand-in for Brigadier's suggestion provider, which no registry here serves.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.context.CommandContext;

public interface SuggestionProvider {
    CompletableFuture<Suggestions> getSuggestions(CommandContext context, SuggestionsBuilder builder);
}
