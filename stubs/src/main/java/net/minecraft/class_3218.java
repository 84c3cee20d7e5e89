// Stand-in for Minecraft's ServerWorld (class_3218): entities, time and the persistent state manager of one flat world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_2960 id;
    private final int surfaceY;
    private final List<class_1297> entities = new ArrayList<>();
    private final class_26 stateManager = new class_26();
    private long time;

    public class_3218(MinecraftServer server, class_2960 id, int surfaceY) {
        super(false);
        this.server = server;
        this.id = id;
        this.surfaceY = surfaceY;
    }

    @Override public MinecraftServer method_8503() { return server; }
    @Override protected List<class_1297> entityList() { return entities; }
    @Override public int surfaceY() { return surfaceY; }
    @Override public long method_8510() { return time; }

    /** spawnEntity: adds it and fires ENTITY_LOAD. */
    @Override
    public boolean method_8649(class_1297 entity) {
        super.method_8649(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** iterateEntities: a copy, so callers may discard while iterating. */
    public List<class_1297> method_27909() { return new ArrayList<>(entities); }

    public class_26 method_17983() { return stateManager; }

    /** Stand-in host helper: this world's id, e.g. minecraft:overworld. */
    public class_2960 id() { return id; }

    /** Stand-in host helper: one tick: the time advances, then each entity ages and ticks. */
    public void tick() {
        time++;
        for (class_1297 e : method_27909()) {
            if (e.method_31481() || e.method_37908() != this) continue;
            e.field_6012++;
            e.method_5773();
        }
    }
}
