// Stand-in for Minecraft's MinecraftServer: two flat worlds, the player manager and a task queue run on each tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final boolean singleplayer;
    private final Map<class_2960, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(boolean singleplayer) {
        this.singleplayer = singleplayer;
        worlds.put(new class_2960("minecraft", "overworld"), new class_3218(this, new class_2960("minecraft", "overworld"), 64));
        worlds.put(new class_2960("minecraft", "the_nether"), new class_3218(this, new class_2960("minecraft", "the_nether"), 32));
    }

    /** worlds. */
    public Iterable<class_3218> method_3738() { return worlds.values(); }

    /** overworld. */
    public class_3218 method_30002() { return worlds.get(new class_2960("minecraft", "overworld")); }

    public class_3324 method_3760() { return playerManager; }

    /** isSingleplayer. */
    public boolean method_3724() { return singleplayer; }

    /** Queues a task that runs on the next server tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Stand-in host helper: a world by id, else null. */
    public class_3218 world(class_2960 id) { return worlds.get(id); }

    /** Stand-in host helper: one tick: queued tasks (and those they queue), then every world. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (class_3218 w : worlds.values()) w.tick();
    }
}
