package com.obvilor.entitypetmod.client.render;

import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1453;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1510;
import net.minecraft.class_1767;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4019;
import net.minecraft.class_4466;
import net.minecraft.class_5762;
import net.minecraft.class_638;
import net.minecraft.class_7102;
import net.minecraft.class_7375;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class RenderEntityCache {

    /**
     * Keyed by the companion's entity id; each value is tied to the world object it was created in
     * and is thrown away once that world is no longer current.
     */
    private static final Map<Integer, Cached> CACHE = new HashMap<>();
    /**
     * Long.MIN_VALUE marks "not ticked yet", so the first tickAll after a reset always runs.
     */
    private static long lastWorldTimeUpdated = Long.MIN_VALUE;

    // Movement-based walk animation tuning (renderer-only)
    private static final double MOVE_XZ_EPS_SQ = 0.00000225;  // ~0.0015 blocks per tick
    /**
     * Horizontal blocks moved in one tick times this gives the target limb speed, so 0.03 blocks
     * gives 0.75.
     */
    private static final float SPEED_MULT = 25.0f;
    /**
     * A move of 0.06 blocks would give 1.5 and is cut down to 1.25 here.
     */
    private static final float SPEED_CAP = 1.25f;
    private static final float SPEED_LERP = 0.35f;
    /**
     * Smoothed speeds below this snap to 0, so the legs stop instead of keeping a tiny leftover
     * swing.
     */
    private static final float STOP_CUTOFF = 0.02f;

    private RenderEntityCache() {}

    public static class_1297 getOrCreate(int companionEntityId, String typeId) {
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        if (world == null) return null;

        Cached c = CACHE.get(companionEntityId);
        // A hit needs the same world object and the same type id. A world change or a new type id
        // falls through and builds a fresh entity, which replaces the entry.
        if (c != null && c.world == world && c.typeId.equals(typeId) && c.entity != null) return c.entity;

        class_2960 id = class_2960.method_12829(typeId);
        // Unparseable ids and ids missing from the registry return null without touching the
        // cache.
        if (id == null || !class_7923.field_41177.method_10250(id)) return null;

        try {
            class_1299<?> type = class_7923.field_41177.method_10223(id);
            class_1297 e = type.method_5883(world);
            if (e == null) return null;

            // These two flags are set at creation and set again on every tickAll pass.
            e.field_5960 = true;
            e.method_5875(true);

            Cached nc = new Cached(typeId, world, e);
            // With hasLast false, the first tick uses zero movement instead of measuring from the
            // default 0,0 coordinates.
            nc.hasLast = false;
            CACHE.put(companionEntityId, nc);
            return e;
        } catch (Throwable t) {
            CACHE.remove(companionEntityId);
            return null;
        }
    }

    public static void tickAll() {
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        // With no world nothing can be synced, so every entry and the tick stamp are reset.
        if (world == null) {
            CACHE.clear();
            lastWorldTimeUpdated = Long.MIN_VALUE;
            return;
        }

        long now = world.method_8510();
        // Repeated calls within the same world time return here, so smoothing and hover ticks
        // advance once per time value.
        if (now == lastWorldTimeUpdated) return;
        lastWorldTimeUpdated = now;

        Iterator<Map.Entry<Integer, Cached>> it = CACHE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Cached> entry = it.next();
            int companionId = entry.getKey();
            Cached c = entry.getValue();

            // Entries from an older world, or without an entity, are removed through the iterator
            // so the map is not changed mid-loop.
            if (c.world != world || c.entity == null) {
                it.remove();
                continue;
            }

            class_1297 maybeCompanion = world.method_8469(companionId);
            if (!(maybeCompanion instanceof CompanionEntity companion)) {
                it.remove();
                continue;
            }

            class_1297 re = c.entity;

            try {
                re.field_5960 = true;
                re.method_5875(true);

                float yaw = companion.method_36454();
                if (re instanceof class_1510) yaw += 180.0f;

                // The current position and rotation are saved into these fields before the
                // companion's values overwrite them, so they hold last tick's values.
                re.field_6014 = re.method_23317();
                re.field_6036 = re.method_23318();
                re.field_5969 = re.method_23321();
                re.field_5982 = re.method_36454();
                re.field_6004 = re.method_36455();

                double px = companion.method_23317();
                double py = companion.method_23318();
                double pz = companion.method_23321();

                // Mirror the companion's position, rotation and age
                re.method_23327(px, py, pz);
                re.method_36456(yaw);
                // Pitch is set to 0 whatever the companion's pitch is.
                re.method_36457(0.0f);
                re.field_6012 = companion.field_6012;

                boolean baby = companion.isBaby();

                if (re instanceof class_1296 pe) {
                    pe.method_7217(baby);
                } else {
                    // Other types are tried through a public setBaby(boolean) if they have one;
                    // otherwise nothing changes.
                    tryInvokeAny1(re, "setBaby", boolean.class, baby);
                }

                if (re instanceof class_1451 cat) {
                    class_2960 vid = class_2960.method_12829(companion.getCatVariantId());
                    // A cat variant id that cannot be parsed or is not registered falls back to
                    // minecraft:tabby; if that also fails, the cat keeps its current variant.
                    if (vid == null || !class_7923.field_41163.method_10250(vid)) {
                        vid = class_2960.method_12829("minecraft:tabby");
                    }

                    if (vid != null && class_7923.field_41163.method_10250(vid)) {
                        class_7375 variant = class_7923.field_41163.method_10223(vid);
                        cat.method_47842(variant);
                    }
                }

                if (re instanceof class_5762 axo) {
                    // The companion's axolotl value is bounded with method_15340 to 0..4 before it
                    // is applied.
                    int v = class_3532.method_15340(companion.getAxolotlVariant(), 0, 4);
                    applyAxolotlVariantSafe(axo, v);
                }

                // Frog: apply the companion's variant index
                if (re instanceof class_7102 frog) {
                    // Read by reflection with default 0, so a companion without a public
                    // getFrogVariant still yields index 0.
                    int v = getIntFromCompanion(companion, "getFrogVariant", 0);
                    applyFrogVariantSafe(frog, v);
                }

                if (re instanceof class_4019 fox) {
                    // A missing or non-boolean isFoxSnow result defaults to false, which
                    // applyFoxTypeSafe turns into RED.
                    boolean snow = getBooleanFromCompanion(companion, "isFoxSnow", false);
                    applyFoxTypeSafe(fox, snow);
                }

                if (re instanceof class_1463 rabbit) {
                    int v = getIntFromCompanion(companion, "getRabbitVariant", 0);
                    applyRabbitVariantSafe(rabbit, v);
                }

                if (re instanceof class_1453 parrot) {
                    int v = getIntFromCompanion(companion, "getParrotVariant", 0);
                    applyParrotVariantSafe(parrot, v);
                }

                if (re instanceof class_1472 sheep) {
                    // sync wool color
                    int col = companion.getSheepColor();
                    // Only 0..15 set a wool color; -1 selects the rainbow name below, and any
                    // other value leaves the color as it is.
                    if (col >= 0 && col <= 15) {
                        sheep.method_6631(class_1767.method_7791(col));
                    }
                }

                boolean rainbow = (re instanceof class_1472) && companion.getSheepColor() == -1;
                boolean upsideDown = companion.isUpsideDown();
                String displayName = companion.getPetName();
                if (displayName == null) displayName = "";
                displayName = displayName.trim();

                // Priority is rainbow, then upside down, then the pet name, so a rainbow sheep
                // never shows its pet name or flips.
                String nameToApply;
                if (rainbow) {
                    nameToApply = "jeb_";      // rainbow wool render
                } else if (upsideDown) {
                    nameToApply = "Dinnerbone"; // flips the model
                } else {
                    nameToApply = displayName;
                }

                // A blank result (null, empty or only spaces) clears the custom name and passes
                // false to method_5880.
                if (nameToApply.isBlank()) {
                    re.method_5665(null);
                    re.method_5880(false);
                } else {
                    re.method_5665(class_2561.method_43470(nameToApply));
                    re.method_5880(true);
                }

                // Hover flyers: bees, parrots, ender dragon
                boolean isBee = re instanceof class_4466;
                boolean isParrotFly = re instanceof class_1453;
                boolean isDragon = re instanceof class_1510;
                boolean isHover = isBee || isParrotFly || isDragon;

                // Flyers: tick once with a small upward velocity, then pin back in place
                if (isHover) {
                    re.method_5803(true);
                    if (re instanceof class_1309 livingTicked) {
                        livingTicked.method_24830(false);
                    }

                    // The upward push alternates with age parity: age 10 gives 0.02 and age 11
                    // gives 0.015.
                    double yVel = ((re.field_6012 & 1) == 0) ? 0.02 : 0.015;
                    re.method_18800(0.0, yVel, 0.0);
                    re.method_5773();

                    re.method_23327(px, py, pz);
                    re.method_18799(class_243.field_1353);
                    re.method_36456(yaw);
                    re.method_36457(0.0f);

                    // The flags are set again after method_5773 so they hold whatever that call
                    // did to them.
                    re.field_5960 = true;
                    re.method_5875(true);
                    re.method_5803(true);
                }

                // Limb animation is only meaningful for living entities
                if (re instanceof class_1309 living) {
                    // The current values move into the prior pair before both are set to yaw, so
                    // last tick's angle stays next to the new one.
                    living.field_6220 = living.field_6283;
                    living.field_6259 = living.field_6241;
                    living.field_6283 = yaw;
                    living.field_6241 = yaw;

                    // Hover types keep the false value passed to method_24830 above; all others
                    // get true on each tick.
                    if (!isHover) {
                        living.method_24830(true);
                    }

                    double dx, dz;
                    // The first reading only records the position, so a fresh entry starts with no
                    // limb motion.
                    if (!c.hasLast) {
                        c.lastCompX = px;
                        c.lastCompZ = pz;
                        c.hasLast = true;
                        dx = 0.0;
                        dz = 0.0;
                    } else {
                        dx = px - c.lastCompX;
                        dz = pz - c.lastCompZ;
                        c.lastCompX = px;
                        c.lastCompZ = pz;
                    }

                    double dSq = dx * dx + dz * dz;
                    float targetSpeed = 0.0f;

                    // Steps under 0.0015 blocks count as standing still. A 0.001 block drift gives
                    // dSq 0.000001 and target 0; a 0.04 block step gives 0.0016 and target 1.0.
                    if (dSq >= MOVE_XZ_EPS_SQ) {
                        float moved = (float) Math.sqrt(dSq);
                        targetSpeed = class_3532.method_15363(moved * SPEED_MULT, 0.0f, SPEED_CAP);
                    }

                    // limbSpeed is blended toward the target with SPEED_LERP through method_16439
                    // and kept in Cached, so it changes over several ticks rather than jumping.
                    c.limbSpeed = class_3532.method_16439(SPEED_LERP, c.limbSpeed, targetSpeed);
                    if (c.limbSpeed < STOP_CUTOFF) c.limbSpeed = 0.0f;

                    living.field_42108.method_48568(c.limbSpeed, 1.0f);
                }

                re.method_18799(class_243.field_1353);

            } catch (Throwable t) {
                // Any sync failure drops the entry; the next getOrCreate for that id builds a new
                // entity.
                it.remove();
            }
        }
    }

    /**
     * First tries an enum-typed setVariant, with the index bounded to the enum's constants. If the
     * enum, its constants or the setter are missing, it falls back to an int setVariant bounded to
     * 0..4.
     */
    private static void applyAxolotlVariantSafe(class_5762 axo, int v) {
        try {
            Class<?> enumCls = Class.forName("net.minecraft.entity.passive.AxolotlEntity$Variant");
            Object[] constants = enumCls.getEnumConstants();
            if (constants != null && constants.length > 0) {
                Object pick = constants[class_3532.method_15340(v, 0, constants.length - 1)];
                Method m = class_5762.class.getMethod("setVariant", enumCls);
                m.invoke(axo, pick);
                return;
            }
        } catch (Throwable ignored) {}

        try {
            Method m = class_5762.class.getMethod("setVariant", int.class);
            m.invoke(axo, class_3532.method_15340(v, 0, 4));
        } catch (Throwable ignored) {}
    }

    /**
     * Registry keys are sorted by their string form, ignoring case, so variantIndex picks the key
     * at that alphabetical position, bounded to the last key. An empty registry applies nothing,
     * and the setter is looked up by the runtime class of the fetched value.
     */
    private static void applyFrogVariantSafe(class_7102 frog, int variantIndex) {
        try {
            var keys = new ArrayList<class_2960>();
            class_7923.field_41164.method_10235().forEach(keys::add);
            keys.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
            if (keys.isEmpty()) return;

            int idx = class_3532.method_15340(variantIndex, 0, keys.size() - 1);
            class_2960 pick = keys.get(idx);

            Object frogVariant = class_7923.field_41164.method_10223(pick);

            Method m = class_7102.class.getMethod("setVariant", frogVariant.getClass());
            m.invoke(frog, frogVariant);
        } catch (Throwable ignored) {}
    }

    /**
     * Picks the SNOW or RED constant, then tries three public setter names. After that it tries
     * any declared one-argument method taking that enum, first on the runtime class and then up
     * through its superclasses, and stops at the first call that succeeds.
     */
    private static void applyFoxTypeSafe(class_4019 fox, boolean snow) {
        try {
            Class<?> typeEnum = Class.forName("net.minecraft.entity.passive.FoxEntity$Type");
            Object value = Enum.valueOf((Class) typeEnum, snow ? "SNOW" : "RED");

            if (tryInvokeAny1(fox, "setType", typeEnum, value)) return;
            if (tryInvokeAny1(fox, "setFoxType", typeEnum, value)) return;
            if (tryInvokeAny1(fox, "setVariant", typeEnum, value)) return;

            for (Method m : fox.getClass().getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1 && p[0] == typeEnum) {
                    try {
                        m.setAccessible(true);
                        m.invoke(fox, value);
                        return;
                    } catch (Throwable ignored) {}
                }
            }

            Class<?> sup = fox.getClass().getSuperclass();
            while (sup != null && sup != Object.class) {
                for (Method m : sup.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && p[0] == typeEnum) {
                        try {
                            m.setAccessible(true);
                            m.invoke(fox, value);
                            return;
                        } catch (Throwable ignored) {}
                    }
                }
                sup = sup.getSuperclass();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Tries int setters, then enum setters and declared enum-taking methods, then a direct
     * tracked-data write; each step returns on success. The value is bounded to 0..5 before any
     * attempt.
     */
    private static void applyRabbitVariantSafe(class_1463 rabbit, int rabbitType) {
        int v = class_3532.method_15340(rabbitType, 0, 5);

        if (tryInvokeAny1(rabbit, "setVariant", int.class, v)) return;
        if (tryInvokeAny1(rabbit, "setRabbitType", int.class, v)) return;

        try {
            Class<?> enumCls = Class.forName("net.minecraft.entity.passive.RabbitEntity$Variant");
            Object[] constants = enumCls.getEnumConstants();
            if (constants != null && constants.length > 0) {

                Object pick = constants[class_3532.method_15340(v, 0, constants.length - 1)];

                if (tryInvokeAny1(rabbit, "setVariant", enumCls, pick)) return;
                if (tryInvokeAny1(rabbit, "setRabbitType", enumCls, pick)) return;

                for (Method m : rabbit.getClass().getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && p[0] == enumCls) {
                        try {
                            m.setAccessible(true);
                            m.invoke(rabbit, pick);
                            return;
                        } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            // Reached only when every setter attempt above failed. It finds a public two-argument
            // set whose first parameter is a TrackedData type and writes v into the field that
            // findRabbitTypeTrackedData returns.
            Object dataTracker = rabbit.method_5841();
            Class<?> trackedDataCls = Class.forName("net.minecraft.entity.data.TrackedData");

            Method set = null;
            for (Method m : dataTracker.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getName().equals("set") && p.length == 2 && trackedDataCls.isAssignableFrom(p[0])) {
                    set = m;
                    break;
                }
            }
            if (set == null) return;

            Object typeTrackedData = findRabbitTypeTrackedData(rabbit);
            if (typeTrackedData == null) return;

            set.invoke(dataTracker, typeTrackedData, v);
        } catch (Throwable ignored) {}
    }

    /**
     * Scans static TrackedData fields from the runtime class upward, keeping only non-null ones
     * whose lower-cased name contains "type" or "rabbit"; returns null if none match or reflection
     * fails.
     */
    private static Object findRabbitTypeTrackedData(class_1463 rabbit) {
        try {
            Class<?> trackedDataCls = Class.forName("net.minecraft.entity.data.TrackedData");
            Class<?> cls = rabbit.getClass();
            Object best = null;

            while (cls != null && cls != Object.class) {
                for (Field f : cls.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) continue;
                    if (!trackedDataCls.isAssignableFrom(f.getType())) continue;

                    String name = f.getName().toLowerCase();
                    if (!(name.contains("type") || name.contains("rabbit"))) continue;

                    f.setAccessible(true);
                    Object val = f.get(null);
                    if (val == null) continue;

                    // A name containing both words wins at once; otherwise the first match found,
                    // starting with the most derived class, is returned.
                    if (name.contains("rabbit") && name.contains("type")) return val;
                    if (best == null) best = val;
                }
                cls = cls.getSuperclass();
            }

            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries an int setVariant bounded to 0..4, then an enum setVariant, then any declared method
     * taking that enum; an enum without constants ends the attempt.
     */
    private static void applyParrotVariantSafe(class_1453 parrot, int variantId) {
        int v = class_3532.method_15340(variantId, 0, 4);

        if (tryInvokeAny1(parrot, "setVariant", int.class, v)) return;

        try {
            Class<?> enumCls = Class.forName("net.minecraft.entity.passive.ParrotEntity$Variant");
            Object[] constants = enumCls.getEnumConstants();
            if (constants == null || constants.length <= 0) return;

            Object pick = constants[class_3532.method_15340(v, 0, constants.length - 1)];
            if (tryInvokeAny1(parrot, "setVariant", enumCls, pick)) return;

            for (Method m : parrot.getClass().getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1 && p[0] == enumCls) {
                    try {
                        m.setAccessible(true);
                        m.invoke(parrot, pick);
                        return;
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Looks up a public no-argument method by name; a missing method, an exception or a
     * non-Integer result all yield def.
     */
    private static int getIntFromCompanion(CompanionEntity c, String method, int def) {
        try {
            Method m = c.getClass().getMethod(method);
            Object out = m.invoke(c);
            if (out instanceof Integer i) return i;
        } catch (Throwable ignored) {}
        return def;
    }

    /**
     * Same lookup as getIntFromCompanion, but for a Boolean result.
     */
    private static boolean getBooleanFromCompanion(CompanionEntity c, String method, boolean def) {
        try {
            Method m = c.getClass().getMethod(method);
            Object out = m.invoke(c);
            if (out instanceof Boolean b) return b;
        } catch (Throwable ignored) {}
        return def;
    }

    /**
     * Needs a public method whose parameter type is exactly paramType. An exception thrown by the
     * invoked method also returns false, so callers move on to their next fallback.
     */
    private static boolean tryInvokeAny1(Object target, String methodName, Class<?> paramType, Object arg) {
        try {
            Method m = target.getClass().getMethod(methodName, paramType);
            m.invoke(target, arg);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resetting the stamp lets the next tickAll run even within the same world time.
     */
    public static void clearAll() {
        CACHE.clear();
        lastWorldTimeUpdated = Long.MIN_VALUE;
    }

    /**
     * typeId and world let getOrCreate spot stale entries; the mutable fields carry limb smoothing
     * state from one tickAll pass to the next.
     */
    @Environment(EnvType.CLIENT)
    private static final class Cached {
        final String typeId;
        final class_638 world;
        final class_1297 entity;

        float limbSpeed = 0f;
        /**
         * lastCompX and lastCompZ mean something only once hasLast is true.
         */
        double lastCompX;
        double lastCompZ;
        boolean hasLast;

        Cached(String typeId, class_638 world, class_1297 entity) {
            this.typeId = typeId;
            this.world = world;
            this.entity = entity;
        }
    }
}
