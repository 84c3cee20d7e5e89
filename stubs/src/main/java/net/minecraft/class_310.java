// Stand-in for Minecraft's MinecraftClient (class_310): the client's world, player, open screen, resources and task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import standin.Resources;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Resources resources;
    private final boolean singleplayer;

    public class_310(Resources resources, boolean singleplayer) {
        this.resources = resources;
        this.singleplayer = singleplayer;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** setScreen: opens the screen at 427 x 240 (a 1280 x 720 window at GUI scale 3), or closes it with null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, 427, 240);
    }

    public class_3300 method_1478() { return resources; }

    /** isInSingleplayer. */
    public boolean method_1542() { return singleplayer; }

    /** Queues a task for the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Stand-in host helper: runs the queued tasks. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
