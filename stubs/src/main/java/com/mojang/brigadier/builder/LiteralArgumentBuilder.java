// Stand-in for brigadier's LiteralArgumentBuilder: a tree of literal words, each maybe executable.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralArgumentBuilder<S> {
    public final String literal;
    public final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    public Command<S> command;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    /**
     * A child whose word is already present replaces it here; brigadier merges the two instead.
     */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) { children.put(child.literal, child); return this; }
    public LiteralArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }
}
