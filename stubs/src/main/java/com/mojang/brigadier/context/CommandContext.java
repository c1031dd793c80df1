// Stand-in for Brigadier's command context, which no registry here serves: the arguments that
// the dispatcher parsed, by name.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public final class CommandContext {
    private final Map<String, Object> arguments = new HashMap<>();

    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "'");
        return type.cast(arguments.get(name));
    }
}
