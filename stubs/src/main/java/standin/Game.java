// Stand-in game host: boots like Fabric (registries, fabric.mod.json entrypoints, commands, renderers), runs the server and client, and carries out the console's lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.minecraft.server.MinecraftServer;

/**
 * The private constructor is only called from boot, so there is one instance per process, kept in
 * current. start runs boot, createServer, startServer and join in that order. After that, run
 * takes each console line and follows it with one tick.
 */
public final class Game {
    /**
     * Set once by boot and never cleared, so a second boot throws.
     */
    private static Game current;

    private final boolean dedicated;
    private final String playerName;
    private final class_310 client;
    private final LuckPermsStandIn luckPerms;
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final class_898 renderDispatcher = new class_898();
    private MinecraftServer server;
    private class_3222 player;
    private class_634 connection;
    /**
     * The text of the frame rendered at the end of the latest tick, empty before the first one;
     * the screen verb prints this before the current line's own tick renders a new frame.
     */
    private List<String> lastFrame = List.of();

    private Game(Path gameDir, boolean dedicated, boolean luckPerms, String playerName) {
        this.dedicated = dedicated;
        this.playerName = playerName;
        this.client = new class_310(new Resources(gameDir.resolve("resourcepacks")), !dedicated);
        // Null unless the flag is set; join and the lp verb check this before using it.
        this.luckPerms = luckPerms ? LuckPermsStandIn.install() : null;
    }

    public static Game current() { return current; }

    /** Boots once per process: registries, the mods' main then client entrypoints, commands and renderers. */
    public static Game boot(Path gameDir, boolean dedicated, boolean luckPerms, String playerName) {
        // Guards the static current, which entrypoints and later code reach through current().
        if (current != null) throw new IllegalStateException("The game is already booted");
        FabricLoader.init(gameDir);
        // The registries are bootstrapped before any entrypoint runs, so mod initializers can look
        // up the vanilla entity types and variants.
        class_7923.bootstrap();
        // current is assigned before the entrypoints run, so entrypoint code that calls
        // Game.current() sees this instance.
        current = new Game(gameDir, dedicated, luckPerms, playerName);
        // All main entrypoints run, in the order Weaving.mods() lists the mods, before any client
        // entrypoint.
        for (String entrypoint : entrypoints("main")) ((ModInitializer) construct(entrypoint)).onInitialize();
        for (String entrypoint : entrypoints("client")) ((ClientModInitializer) construct(entrypoint)).onInitializeClient();
        // Commands are registered only after every initializer has run, so callbacks added during
        // initialization are included; the environment constant passed depends on the dedicated
        // flag.
        CommandRegistrationCallback.EVENT.invoker().register(current.commands, new class_7157(),
                dedicated ? class_2170.class_5364.field_25420 : class_2170.class_5364.field_25421);
        // Each factory registered during client initialization is built once, here, with this
        // game's dispatcher.
        EntityRendererRegistry.FACTORIES.forEach(current.renderDispatcher::add);
        return current;
    }

    /** Boots, starts the server and joins the player: what the console's start does. */
    public static Game start(Path gameDir, boolean dedicated, boolean luckPerms, String playerName) {
        Game game = boot(gameDir, dedicated, luckPerms, playerName);
        // The server and its worlds exist before SERVER_STARTED fires, so listeners can reach
        // them; the player joins last.
        game.createServer();
        game.startServer();
        game.join();
        return game;
    }

    /** The server with its worlds loaded, before SERVER_STARTED. */
    public MinecraftServer createServer() {
        // A dedicated game gives a server that is not singleplayer.
        server = new MinecraftServer(!dedicated);
        return server;
    }

    /**
     * Needs createServer first, or listeners get a null server.
     */
    public void startServer() { ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server); }

    /**
     * Collects class names from each mod's entrypoints object, skipping mods without that kind; an
     * entry is either a string or an object with a value field, so {"main": ["a.B", {"value":
     * "c.D"}]} gives a.B then c.D.
     */
    private static List<String> entrypoints(String kind) {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : Weaving.mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    /**
     * The class needs a no-argument constructor that is accessible from here; any reflective
     * failure becomes an IllegalStateException naming the class.
     */
    private static Object construct(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** The player joins: spawned in the overworld (ENTITY_LOAD), then JOIN; the client gets a world and player. */
    public void join() {
        class_3218 world = server.method_30002();
        player = new class_3222(world, playerName);
        // The player starts at x and z 0.5, at the overworld's surface height, facing yaw 0 and
        // pitch 0.
        player.method_5808(0.5, world.surfaceY(), 0.5, 0.0f, 0.0f);
        server.method_3760().add(player);
        // The LuckPerms user is loaded before the player is spawned and before JOIN fires, so a
        // permission lookup in those handlers finds it.
        if (luckPerms != null) luckPerms.loadUser(player.method_5667(), playerName);
        world.method_8649(player);
        connection = new class_634();
        // A local copy for the sender lambda. It keeps sending to this player after a rejoin
        // replaces the field or a disconnect nulls it.
        class_3222 joined = player;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(joined), (c, b) -> ServerPlayNetworking.send(joined, c, b), server);
        showWorld(world);
    }

    /** The player leaves: DISCONNECT fires, the server player is removed. */
    public void disconnect() {
        // DISCONNECT fires while the client world, client player and server player are all still
        // set; they are cleared only afterwards.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        client.method_1507(null);
        // With no client world, renderFrame lists no entities until the next join.
        client.field_1687 = null;
        client.field_1724 = null;
        server.method_3760().remove(player);
        player.method_31472();
        // With the player null, slash commands fail with Not in game and syncClientPlayer does
        // nothing.
        player = null;
        connection = null;
    }

    /** Moves the player to another world, where it is loaded again. */
    public void changeDimension(class_3218 target) {
        // The player is removed from its current world before being placed in the target. It keeps
        // its x, z and yaw, takes the target's surface height, and its pitch is reset to 0.
        player.method_37908().removeEntity(player);
        player.method_5808(player.method_23317(), target.surfaceY(), player.method_23321(), player.method_36454(), 0.0f);
        target.method_8649(player);
        showWorld(target);
    }

    /**
     * Each call builds a new client world view and client player, then copies the server player's
     * position and yaw onto it.
     */
    private void showWorld(class_3218 world) {
        client.field_1687 = new class_638(world);
        client.field_1724 = new class_746(client.field_1687, player);
        syncClientPlayer();
    }

    private void syncClientPlayer() {
        // This does nothing before the first join and after a disconnect, when the client player
        // or the server player is missing.
        if (client.field_1724 != null && player != null) {
            client.field_1724.method_23327(player.method_23317(), player.method_23318(), player.method_23321());
            client.field_1724.method_36456(player.method_36454());
        }
    }

    /** One tick: the server, then the client (tasks, END_CLIENT_TICK, one frame). */
    public void tick() {
        // The server runs first, so its queued tasks and world ticks have happened before client
        // tasks run. The client player is synced before END_CLIENT_TICK, so handlers see it where
        // the server moved it. The frame is rendered last.
        server.tick();
        client.runTasks();
        syncClientPlayer();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        lastFrame = renderFrame();
    }

    private List<String> renderFrame() {
        List<String> frame = new ArrayList<>();
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_332 context = new class_332();
            // Drawn with the mouse at 0,0 and zero delta; the title line goes ahead of the
            // recorded draw calls.
            screen.method_25394(context, 0, 0, 0.0f);
            frame.add("screen \"" + screen.title().getString() + "\"");
            for (String call : context.calls()) frame.add("  " + call);
        }
        if (client.field_1687 != null) {
            for (class_1297 e : client.field_1687.method_18112()) {
                // The joined player itself is left out of the entity list, matched by id.
                if (player != null && e.method_5628() == player.method_5628()) continue;
                frame.add(String.format(Locale.ROOT, "entity %s #%d at (%.2f, %.2f, %.2f) yaw %.1f", class_7923.field_41177.idOf(e.method_5864()),
                        e.method_5628(), e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454()));
                // Each entity gets a fresh matrix stack, so its recorded scale starts from 1; the
                // light value is the same for all and no vertex consumers are passed.
                renderDispatcher.method_3954(e, 0, 0, 0, e.method_36454(), 1.0f, new class_4587(), null, 0xF000F0);
                // takeDrawn empties the dispatcher's record, so one entity's lines never carry
                // over to the next.
                for (String line : renderDispatcher.takeDrawn()) frame.add("  " + line);
            }
        }
        return frame;
    }

    /** Runs one console line, then one tick; returns what was printed. */
    public List<String> run(String line) {
        // Discards anything printed before this line, so the result holds only output from this
        // command and its tick.
        Output.take();
        try {
            command(line.trim());
        } catch (Exception e) {
            Output.line("[error] " + e.getMessage());
        }
        tick();
        return Output.take();
    }

    private void command(String line) throws CommandSyntaxException {
        String[] words = line.split("\\s+", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1] : "";
        // A slash line goes to the dispatcher without its slash, with a source built from the
        // server and the player. This check runs before the verb switch.
        if (line.startsWith("/")) {
            if (player == null) throw new IllegalStateException("Not in game");
            commands.execute(line.substring(1), new class_2168(server, player, 4));
            return;
        }
        switch (verb) {
            // A blank line does nothing here but still advances one tick in run.
            case "" -> {}
            case "key" -> {
                // Uses the first character, uppercased, as the key code; an empty rest throws and
                // is reported as an error.
                int code = Character.toUpperCase(rest.charAt(0));
                boolean bound = false;
                // The non-short-circuit |= offers the press to every binding, so all bindings on
                // that key act, not just the first.
                for (class_304 key : class_304.ALL) bound |= key.press(code);
                if (!bound) Output.line("[error] No key binding on " + rest);
            }
            case "click" -> button(rest).press();
            case "type" -> textField().method_1852(rest);
            case "row" -> {
                if (!list().clickRow(Integer.parseInt(rest))) Output.line("[error] No row " + rest);
            }
            case "screen" -> lastFrame.forEach(Output::line);
            case "tick" -> {
                // Runs one tick fewer than asked because run adds one after the command: tick 5
                // runs 4 here plus 1, while tick, tick 1 and tick 0 all give just the one from
                // run.
                for (int i = 1; i < (rest.isEmpty() ? 1 : Integer.parseInt(rest)); i++) tick();
            }
            case "move" -> {
                String[] xyz = rest.split("\\s+");
                // Moves only the server player; the client copy follows when tick syncs it. Fewer
                // than three numbers throws and is reported.
                player.method_23327(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
            }
            case "dim" -> {
                // An id that fails to parse, giving null, or that names no world is rejected;
                // naming the current world changes nothing and reloads nothing.
                class_2960 id = class_2960.method_12829(rest);
                class_3218 target = id == null ? null : server.world(id);
                if (target == null) throw new IllegalArgumentException("Unknown world " + rest);
                if (target != player.method_37908()) changeDimension(target);
            }
            case "rejoin" -> {
                // The join creates a new server player with the same name, and the client gets a
                // new world view.
                disconnect();
                join();
            }
            case "lp" -> {
                if (luckPerms == null) throw new IllegalStateException("LuckPerms is not installed (start with --luckperms)");
                String[] nodeValue = rest.split("\\s+");
                // Needs a node and a value; anything but true, in any case, sets false.
                luckPerms.setNode(player.method_5667(), nodeValue[0], Boolean.parseBoolean(nodeValue[1]));
            }
            default -> throw new IllegalArgumentException("Unknown verb " + verb);
        }
    }

    private List<class_364> widgets() {
        if (client.field_1755 == null) throw new IllegalStateException("No screen is open");
        return client.field_1755.children();
    }

    /**
     * An exact label wins even if a prefix match came earlier; otherwise the first button whose
     * label starts with the text is used. With Save All listed before Save, click Save gets Save
     * and click Sa gets Save All.
     */
    private class_4185 button(String label) {
        class_4185 prefix = null;
        for (class_364 w : widgets()) {
            if (!(w instanceof class_4185 b)) continue;
            String text = b.method_25369().getString();
            if (text.equals(label)) return b;
            if (prefix == null && text.startsWith(label)) prefix = b;
        }
        if (prefix == null) throw new IllegalArgumentException("No button " + label);
        return prefix;
    }

    private class_342 textField() {
        // widgets() is called first so a missing screen gives No screen is open before focused()
        // is read on it.
        List<class_364> widgets = widgets();
        // The focused text field is preferred; otherwise the first one added is used.
        if (client.field_1755.focused() instanceof class_342 field) return field;
        for (class_364 w : widgets) if (w instanceof class_342 field) return field;
        throw new IllegalStateException("No text field");
    }

    private class_4280<?> list() {
        for (class_364 w : widgets()) if (w instanceof class_4280<?> list) return list;
        throw new IllegalStateException("No list");
    }

    public MinecraftServer server() { return server; }
    public class_3222 player() { return player; }
    public class_634 connection() { return connection; }
    public class_310 client() { return client; }
    public List<String> lastFrame() { return lastFrame; }
}
