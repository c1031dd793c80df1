// Stand-in for Brigadier's argument type, which no registry here serves.
package com.mojang.brigadier.arguments;

public interface ArgumentType {
    /**
     * Returns the value of one typed word, or null when this type does not take it.
     */
    Object parse(String word);
}
