// Stand-in for brigadier's CommandDispatcher: registers command trees and runs a command line against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    /** Registering the same root literal twice keeps both sets of subcommands. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    /** Runs a command line (without its slash) as source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (true) {
            reader.skipSpaces();
            if (!reader.canRead()) break;
            String word = reader.readUnquotedString();
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getArgument() == null && child.getName().equals(word)) { next = child; break; }
            }
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.getArgument() == null || !child.canUse(source)) continue;
                    // Each argument is parsed from one space-free word, and only the first usable
                    // argument child is tried, with no fallback if it fails; brigadier lets an
                    // argument read on from the shared reader and weighs every child.
                    arguments.put(child.getName(), child.getArgument().parse(new StringReader(word)));
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
