// Stand-in for Minecraft's Entity (class_1297): position, rotation, velocity, names, tracked data and world membership; no physics.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected final class_2945 field_6011;
    /** Stand-in host helper: the looks a mob was given (baby, colour, variant...), shown by the frame recorder. */
    protected final Map<String, Object> looks = new TreeMap<>();

    public boolean field_5960;
    public int field_6012;
    public double field_6014, field_6036, field_5969;
    public float field_5982, field_6004;

    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean noGravity, silent, onGround, removed, customNameVisible;
    private class_2561 customName;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_6011 = new class_2945();
        this.method_5693();
    }

    protected abstract void method_5693();
    protected abstract void method_5749(class_2487 nbt);
    protected abstract void method_5652(class_2487 nbt);

    /** tick: keeps the last position and rotation as the previous values. */
    public void method_5773() {
        field_6014 = x; field_6036 = y; field_5969 = z;
        field_5982 = yaw; field_6004 = pitch;
    }

    public class_1299<?> method_5864() { return type; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_23327(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_23327(x, y, z);
        this.yaw = yaw; this.pitch = pitch;
        field_6014 = x; field_6036 = y; field_5969 = z; field_5982 = yaw; field_6004 = pitch;
    }

    public void method_5859(double x, double y, double z) { method_5808(x, y, z, yaw, pitch); }

    public double method_5707(class_243 p) {
        double dx = x - p.field_1352, dy = y - p.field_1351, dz = z - p.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_5784(class_1313 type, class_243 movement) { method_23327(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350); }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public void method_5803(boolean silent) { this.silent = silent; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }
    public boolean method_24828() { return onGround; }

    public void method_5665(class_2561 name) { this.customName = name; }
    public void method_5880(boolean visible) { this.customNameVisible = visible; }
    public boolean method_5807() { return customNameVisible; }
    public boolean method_16914() { return customName != null; }
    public class_2561 method_5476() { return method_16914() ? customName : method_5477(); }
    public class_2561 method_5477() { return class_2561.method_43471(type.method_5882()); }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public class_2945 method_5841() { return field_6011; }

    /**
     * The box is worked out from the type's width and height on each call, with no pose or baby
     * scaling; Minecraft keeps a box for each entity, sized by that entity's current dimensions.
     */
    public class_238 method_5829() {
        float w = type.dimensions().width() / 2, h = type.dimensions().height();
        return new class_238(x - w, y, z - w, x + w, y + h, z + w);
    }

    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return world.method_8503(); }

    /** Stand-in host helper: moves the entity to another world without spawning it there. */
    public void setWorld(class_1937 world) { this.world = world; }

    /** discard: marks it removed and takes it out of its world at once. */
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    public boolean method_31481() { return removed; }

    public boolean method_5643(class_1282 source, float amount) { return true; }
    public boolean method_5732() { return true; }
    public boolean method_5810() { return true; }
    public boolean method_30948() { return false; }

    /** Stand-in host helper: the stored looks, for the frame recorder. */
    public Map<String, Object> looks() { return looks; }
}
