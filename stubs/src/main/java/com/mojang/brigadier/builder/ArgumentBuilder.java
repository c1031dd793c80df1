// Stand-in for Brigadier's argument builder, which no registry here serves. A builder is also
// its own node in the tree that the dispatcher walks.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder {
    private final String name;
    private final List<ArgumentBuilder> children = new ArrayList<>();
    private Command command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    public ArgumentBuilder executes(Command command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder then(ArgumentBuilder child) {
        children.add(child);
        return this;
    }

    public String getName() {
        return name;
    }

    public Command getCommand() {
        return command;
    }

    public List<ArgumentBuilder> getChildren() {
        return children;
    }
}
