// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command and where its replies go.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import standin.Output;

/**
 * Here feedback ignores broadcastToOps, which in the game also relays it to other operators.
 */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    /** hasPermissionLevel. */
    public boolean method_9259(int level) { return this.level >= level; }

    public MinecraftServer method_9211() { return server; }

    /** sendFeedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { Output.line(feedback.get().getString()); }

    /** sendError. */
    public void method_9213(class_2561 message) { Output.line("[error] " + message.getString()); }

    public class_3222 player() { return player; }
}
