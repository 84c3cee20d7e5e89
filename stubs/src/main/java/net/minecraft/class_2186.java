// Stand-in for Minecraft's EntityArgumentType (class_2186): a player named by the command.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 implements ArgumentType<String> {
    private class_2186() {}

    /** player(). */
    public static class_2186 method_9305() { return new class_2186(); }

    @Override
    public String parse(com.mojang.brigadier.StringReader reader) { return reader.readUnquotedString(); }

    /** getPlayer(context, name): the named online player, else the game's error. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        class_3222 player = context.getSource().method_9211().method_3760().byName(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
