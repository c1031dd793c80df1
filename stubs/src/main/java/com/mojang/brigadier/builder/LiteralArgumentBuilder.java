// Stand-in for Brigadier's literal builder, which no registry here serves: a node that takes
// exactly its own name.
package com.mojang.brigadier.builder;

public final class LiteralArgumentBuilder extends ArgumentBuilder {
    public LiteralArgumentBuilder(String name) {
        super(name);
    }
}
