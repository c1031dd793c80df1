// Stand-in for Brigadier's string argument type, which no registry here serves. Only word()
// is called: it takes one word, without spaces.
package com.mojang.brigadier.arguments;

public final class StringArgumentType implements ArgumentType {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    @Override
    public Object parse(String word) {
        return word.isEmpty() || word.contains(" ") ? null : word;
    }
}
