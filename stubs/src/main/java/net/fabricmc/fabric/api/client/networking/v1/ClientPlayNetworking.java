// Stand-in for Fabric API's ClientPlayNetworking: client receivers by channel, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import standin.Game;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Hands a copy of the bytes to the server's receiver at once. */
    public static void send(class_2960 channel, class_2540 buf) {
        Game game = Game.current();
        if (game == null || game.player() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(game.server(), game.player(), channel, buf.copy());
    }

    /** Stand-in host helper: a packet for that player reaches this client's receiver when the player is this client's. */
    public static void receive(class_3222 player, class_2960 channel, class_2540 buf) {
        Game game = Game.current();
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (game == null || game.player() != player || handler == null) return;
        handler.receive(class_310.method_1551(), game.connection(), buf, (c, b) -> send(c, b));
    }

    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
