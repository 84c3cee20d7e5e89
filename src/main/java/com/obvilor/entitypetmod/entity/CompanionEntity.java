/*
 * Defines a floating companion that follows one server player. getOrCreateFor reuses the player's
 * companion for slot 1 or 2 in the player's world, or builds one from the settings PetDataState
 * holds for that player and slot and adds it to the world. All appearance and behavior settings
 * live in data-tracker entries, so setters normalize or clamp input before storing it and getters
 * read it back. On each server tick the companion checks that its owner is still online and in the
 * same world, and updates its facing from the owner's motion. It then computes a target beside the
 * owner's shoulder or on the ground behind them, and either teleports there or moves toward it at
 * a capped speed.
 */
package com.obvilor.entitypetmod.entity;

import com.obvilor.entitypetmod.data.PetDataState;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

public class CompanionEntity extends class_1297 {
    // --- Data tracked ---
    private static final class_2940<String> OWNER_UUID = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> SLOT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    private static final class_2940<String> PET_TYPE = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    private static final class_2940<String> VARIANT_ID = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);

    private static final class_2940<String> SHOULDER_SIDE = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);
    private static final class_2940<String> FOLLOW_MODE = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);

    /**
     * Travel yaw is tracked as well as applied to the entity, so getTravelYaw returns the yaw last
     * set by setTravelYaw.
     */
    private static final class_2940<Float> TRAVEL_YAW = class_2945.method_12791(CompanionEntity.class, class_2943.field_13320);

    // Baby flag
    private static final class_2940<Boolean> BABY = class_2945.method_12791(CompanionEntity.class, class_2943.field_13323);

    // Sheep color (-1..15)
    private static final class_2940<Integer> SHEEP_COLOR = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    // Axolotl variant (0..4)
    private static final class_2940<Integer> AXOLOTL_VARIANT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    // Cat variant (stored as resource id string)
    private static final class_2940<String> CAT_VARIANT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);

    // Custom name (empty = none)
    private static final class_2940<String> PET_NAME = class_2945.method_12791(CompanionEntity.class, class_2943.field_13326);

    // Upside-down flag
    private static final class_2940<Boolean> UPSIDE_DOWN = class_2945.method_12791(CompanionEntity.class, class_2943.field_13323);

    // Frog variant (0..2)
    private static final class_2940<Integer> FROG_VARIANT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    // Fox snow flag
    private static final class_2940<Boolean> FOX_SNOW = class_2945.method_12791(CompanionEntity.class, class_2943.field_13323);

    // Rabbit variant (0..5)
    private static final class_2940<Integer> RABBIT_VARIANT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    // Parrot variant (0..4)
    private static final class_2940<Integer> PARROT_VARIANT = class_2945.method_12791(CompanionEntity.class, class_2943.field_13327);

    // --- Follow behavior tuning ---
    private static final double TELEPORT_DIST_SQ = 16.0 * 16.0;

    /**
     * Proportional gain: each tick the velocity is 20% of the gap to the target, so a 1.0 block
     * gap gives 0.20, while a 2.0 block gap would give 0.40 and is cut to 0.35.
     */
    private static final double FOLLOW_GAIN = 0.20;
    private static final double FOLLOW_MAX_SPEED = 0.35;

    // Float follow (on shoulders)
    private static final double FLOAT_Y = 1.75;
    /**
     * Float offsets: at travel yaw 0 on the left side the target is +0.90 on x, -0.25 on z and
     * 1.75 up plus the bob; the right side flips the x offset to -0.90.
     */
    private static final double SIDE_ABS = 0.90;
    private static final double BACK = 0.25;
    private static final double BOB_AMPLITUDE = 0.12;

    // Ground follow (walk behind)
    private static final double GROUND_BACK = 1.35;
    /**
     * Ground offsets: at travel yaw 0 on the left side the target is +0.60 on x and -1.35 on z,
     * with y taken from the heightmap plus 0.06.
     */
    private static final double GROUND_SIDE_ABS = 0.60;
    private static final double GROUND_Y_OFFSET = 0.06;

    // Movement detection for yaw (only update when moving)
    private static final double MOVE_EPS_SQ = 0.000009;
    /**
     * Owner position from the previous yaw update; while it is null the next update copies the
     * owner's own yaw instead of deriving one from motion. Only server-side paths set it.
     */
    private class_243 lastOwnerPos = null;

    /**
     * Applies the same flag and method_5875(true) that the tick reapplies, and clears and hides
     * the vanilla custom name because the name is kept in PET_NAME instead.
     */
    public CompanionEntity(class_1299<? extends CompanionEntity> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
        this.method_5875(true);  // no gravity
        this.method_5665(null);
        this.method_5880(false);
    }

    /**
     * A fresh entity is a slot-1, allay-typed, left-shoulder, float-mode companion with no owner;
     * the empty owner string makes getOwnerUuid return null, so the tick removes it unless
     * setOwner runs first.
     */
    @Override
    protected void method_5693() {
        this.field_6011.method_12784(OWNER_UUID, "");
        this.field_6011.method_12784(SLOT, 1);

        this.field_6011.method_12784(PET_TYPE, "minecraft:allay");
        this.field_6011.method_12784(VARIANT_ID, "");
        this.field_6011.method_12784(SHOULDER_SIDE, "left");
        this.field_6011.method_12784(FOLLOW_MODE, "float");
        this.field_6011.method_12784(TRAVEL_YAW, 0.0f);

        this.field_6011.method_12784(BABY, false);
        this.field_6011.method_12784(SHEEP_COLOR, 0);
        this.field_6011.method_12784(AXOLOTL_VARIANT, 0);

        this.field_6011.method_12784(CAT_VARIANT, "minecraft:tabby");

        this.field_6011.method_12784(PET_NAME, "");
        this.field_6011.method_12784(UPSIDE_DOWN, false);

        this.field_6011.method_12784(FROG_VARIANT, 0);
        this.field_6011.method_12784(FOX_SNOW, false);
        this.field_6011.method_12784(RABBIT_VARIANT, 0);
        this.field_6011.method_12784(PARROT_VARIANT, 0);
    }

    // ---------------------------
    // Owner/slot
    // ---------------------------
    public void setOwner(UUID uuid) {
        // uuid must not be null, since toString is called on it.
        this.field_6011.method_12778(OWNER_UUID, uuid.toString());
    }

    public UUID getOwnerUuid() {
        String s = this.field_6011.method_12789(OWNER_UUID);
        // The empty default maps to null; any other text must be a valid UUID string or
        // UUID.fromString throws.
        return s.isEmpty() ? null : UUID.fromString(s);
    }

    public int getSlot() {
        return this.field_6011.method_12789(SLOT);
    }

    public void setSlot(int slot) {
        // Any slot other than 2, such as 0 or 3, is stored as 1, so only slots 1 and 2 exist.
        this.field_6011.method_12778(SLOT, slot == 2 ? 2 : 1);
    }

    // ---------------------------
    // Pet type
    // ---------------------------
    public void setPetTypeId(String id) {
        class_2960 ident = class_2960.method_12829(id);
        // The id is stored only when it parses and names an entry in the registry COMPANION is
        // registered into; otherwise the earlier value, at first minecraft:allay, stays.
        if (ident != null && class_7923.field_41177.method_10250(ident)) {
            this.field_6011.method_12778(PET_TYPE, id);
        }
    }

    public String getPetTypeId() {
        return this.field_6011.method_12789(PET_TYPE);
    }

    // ---------------------------
    // Variant
    // ---------------------------
    public void setVariantId(String variant) {
        // Null is stored as the empty string, so getVariantId never returns null.
        if (variant == null) variant = "";
        this.field_6011.method_12778(VARIANT_ID, variant);
    }

    public String getVariantId() {
        return this.field_6011.method_12789(VARIANT_ID);
    }

    // ---------------------------
    // Side
    // ---------------------------
    public void setShoulderSide(String side) {
        // Null or blank falls back by slot: slot 2 gives right, anything else left, so the slot
        // must already be set for the default to match it.
        if (side == null || side.isBlank()) side = (getSlot() == 2) ? "right" : "left";
        // Any text other than right, in any letter case, becomes left.
        side = side.equalsIgnoreCase("right") ? "right" : "left";
        this.field_6011.method_12778(SHOULDER_SIDE, side);
    }

    public String getShoulderSide() {
        return this.field_6011.method_12789(SHOULDER_SIDE);
    }

    // ---------------------------
    // Follow mode
    // ---------------------------
    public void setFollowMode(String mode) {
        if (mode == null || mode.isBlank()) mode = "float";
        // Only ground, in any letter case, selects ground; every other value becomes float.
        mode = mode.equalsIgnoreCase("ground") ? "ground" : "float";
        this.field_6011.method_12778(FOLLOW_MODE, mode);
    }

    public String getFollowMode() {
        return this.field_6011.method_12789(FOLLOW_MODE);
    }

    // ---------------------------
    // Baby
    // ---------------------------
    public boolean isBaby() {
        return this.field_6011.method_12789(BABY);
    }

    public void setBaby(boolean baby) {
        this.field_6011.method_12778(BABY, baby);
    }

    // ---------------------------
    // Sheep color
    // ---------------------------
    public int getSheepColor() {
        return this.field_6011.method_12789(SHEEP_COLOR);
    }

    public void setSheepColor(int colorId) {
        // Out-of-range ids reset to 0, not to the nearest bound: 20 is stored as 0, while -1 is
        // kept as an allowed value. The getter does not re-check.
        if (colorId < -1 || colorId > 15) colorId = 0;
        this.field_6011.method_12778(SHEEP_COLOR, colorId);
    }

    // ---------------------------
    // Axolotl variant (0..4)
    // ---------------------------
    public int getAxolotlVariant() {
        int v = this.field_6011.method_12789(AXOLOTL_VARIANT);
        // Clamped again on read, so a stored 7 still comes back as 4.
        return class_3532.method_15340(v, 0, 4);
    }

    public void setAxolotlVariant(int variantId) {
        // Clamps to the nearest bound, unlike setSheepColor: -3 is stored as 0.
        this.field_6011.method_12778(AXOLOTL_VARIANT, class_3532.method_15340(variantId, 0, 4));
    }

    // ---------------------------
    // Cat variant (resource id string)
    // ---------------------------
    public String getCatVariantId() {
        return this.field_6011.method_12789(CAT_VARIANT);
    }

    public void setCatVariantId(String id) {
        // Null or blank becomes minecraft:tabby; any other text is stored without checking that it
        // names a real variant.
        if (id == null || id.isBlank()) id = "minecraft:tabby";
        this.field_6011.method_12778(CAT_VARIANT, id);
    }

    // ---------------------------
    // Custom name
    // ---------------------------
    public String getPetName() {
        return this.field_6011.method_12789(PET_NAME);
    }

    public void setPetName(String name) {
        if (name == null) name = "";
        // Whitespace is trimmed before the 64-character cut, so a 70-character name keeps its
        // first 64 characters.
        name = name.trim();
        if (name.length() > 64) name = name.substring(0, 64);
        this.field_6011.method_12778(PET_NAME, name);

        // keep the vanilla custom name cleared and hidden
        this.method_5665(null);
        this.method_5880(false);
    }

    // ---------------------------
    // Upside down
    // ---------------------------
    public boolean isUpsideDown() {
        return this.field_6011.method_12789(UPSIDE_DOWN);
    }

    public void setUpsideDown(boolean upsideDown) {
        this.field_6011.method_12778(UPSIDE_DOWN, upsideDown);
    }

    // ---------------------------
    // Frog variant (0..2)
    // ---------------------------
    public int getFrogVariant() {
        return class_3532.method_15340(this.field_6011.method_12789(FROG_VARIANT), 0, 2);
    }

    public void setFrogVariant(int v) {
        this.field_6011.method_12778(FROG_VARIANT, class_3532.method_15340(v, 0, 2));
    }

    // ---------------------------
    // Fox snow
    // ---------------------------
    public boolean isFoxSnow() {
        return this.field_6011.method_12789(FOX_SNOW);
    }

    public void setFoxSnow(boolean snow) {
        this.field_6011.method_12778(FOX_SNOW, snow);
    }

    // ---------------------------
    // Rabbit variant (0..5)
    // ---------------------------
    public int getRabbitVariant() {
        return class_3532.method_15340(this.field_6011.method_12789(RABBIT_VARIANT), 0, 5);
    }

    public void setRabbitVariant(int v) {
        this.field_6011.method_12778(RABBIT_VARIANT, class_3532.method_15340(v, 0, 5));
    }

    // ---------------------------
    // Parrot variant (0..4)
    // ---------------------------
    public int getParrotVariant() {
        return class_3532.method_15340(this.field_6011.method_12789(PARROT_VARIANT), 0, 4);
    }

    public void setParrotVariant(int v) {
        this.field_6011.method_12778(PARROT_VARIANT, class_3532.method_15340(v, 0, 4));
    }

    // ---------------------------
    // Facing yaw
    // ---------------------------
    public float getTravelYaw() {
        return this.field_6011.method_12789(TRAVEL_YAW);
    }

    private void setTravelYaw(float yaw) {
        // The current yaw is copied into field_5982 before the new one is applied, and TRAVEL_YAW
        // receives the same value.
        this.field_5982 = this.method_36454();
        this.method_36456(yaw);
        this.field_6011.method_12778(TRAVEL_YAW, yaw);
    }

    /**
     * Facing follows the owner's horizontal motion since the previous call, not where the owner
     * looks; vertical motion is ignored.
     */
    private void updateYawFromPlayerMovement(class_3222 player) {
        class_243 pos = player.method_19538();
        if (this.lastOwnerPos == null) {
            this.lastOwnerPos = pos;
            setTravelYaw(player.method_36454());
            return;
        }

        class_243 delta = pos.method_1020(this.lastOwnerPos);
        // The stored position is updated before the threshold test, so tiny steps are measured
        // tick to tick and never add up to a turn.
        this.lastOwnerPos = pos;

        double dx = delta.field_1352;
        double dz = delta.field_1350;
        double dSq = dx * dx + dz * dz;

        // MOVE_EPS_SQ is 0.003 squared: under 0.003 blocks of horizontal movement keeps the
        // previous yaw, so a standing owner does not turn the companion.
        if (dSq < MOVE_EPS_SQ) return;

        // atan2(-dx, dz) gives 0 for motion toward +z; for dx = -1, dz = 0 it gives atan2(1, 0) =
        // 90 degrees.
        float moveYaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
        setTravelYaw(moveYaw);
    }

    // ---------------------------
    // Create / find companion
    // ---------------------------
    public static CompanionEntity getOrCreateFor(class_3222 player, int slot) {
        // Normalized like setSlot, so the lookup compares against the values actually stored.
        int s = (slot == 2) ? 2 : 1;

        // Only the player's current world is searched, and the first entity with this owner and
        // slot is returned.
        for (class_1297 e : player.method_51469().method_27909()) {
            if (e instanceof CompanionEntity ce) {
                if (player.method_5667().equals(ce.getOwnerUuid()) && ce.getSlot() == s) {
                    return ce;
                }
            }
        }

        CompanionEntity ce = ModEntities.COMPANION.method_5883(player.method_51469());
        // A null result from method_5883 is turned into an exception instead of returning null.
        if (ce == null) throw new IllegalStateException("Failed to create CompanionEntity");

        ce.setOwner(player.method_5667());
        ce.setSlot(s);

        // Settings come from PetDataState, keyed by the player's method_5845 string and the slot;
        // a null saved pet keeps the minecraft:allay default.
        PetDataState state = PetDataState.get(player.method_5682());
        String uuid = player.method_5845();

        String savedPet = state.getPet(uuid, s);
        if (savedPet != null) ce.setPetTypeId(savedPet);

        ce.setVariantId(state.getVariant(uuid, s));
        // Runs after setSlot, so a blank saved side defaults by slot.
        ce.setShoulderSide(state.getShoulderSide(uuid, s));
        ce.setFollowMode(state.getFollowMode(uuid, s));

        ce.setBaby(state.isBaby(uuid, s));
        ce.setSheepColor(state.getSheepColor(uuid, s));
        ce.setAxolotlVariant(state.getAxolotlVariant(uuid, s));

        ce.setCatVariantId(state.getCatVariant(uuid, s));
        ce.setPetName(state.getPetName(uuid, s));

        ce.setUpsideDown(state.isUpsideDown(uuid, s));

        ce.setFrogVariant(state.getFrogVariant(uuid, s));
        ce.setFoxSnow(state.isFoxSnow(uuid, s));
        ce.setRabbitVariant(state.getRabbitVariant(uuid, s));
        ce.setParrotVariant(state.getParrotVariant(uuid, s));

        // Yaw and lastOwnerPos are set before computeTarget, so the spawn point uses the owner's
        // facing and the first tick measures motion from this moment.
        ce.setTravelYaw(player.method_36454());
        ce.lastOwnerPos = player.method_19538();

        class_243 spawnPos = ce.computeTarget(player);
        ce.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, ce.method_36454(), 0.0f);

        // The companion is added only after its owner, slot, settings and position are all in
        // place.
        player.method_51469().method_8649(ce);
        return ce;
    }

    // ---------------------------
    // Tick
    // ---------------------------
    @Override
    public void method_5773() {
        super.method_5773();

        this.field_5960 = true;
        this.method_5875(true);

        // The client-side copy stops here; owner checks and following run only on the server.
        if (this.method_37908().field_9236) return;

        UUID owner = getOwnerUuid();
        // A companion without an owner removes itself.
        if (owner == null) { this.method_31472(); return; }

        class_3218 sw = (class_3218) this.method_37908();
        // The owner is looked up among online players by UUID; a missing or removed owner, or one
        // in another world, removes the companion.
        class_3222 player = sw.method_8503().method_3760().method_14602(owner);

        if (player == null || player.method_31481()) {
            this.method_31472();
            return;
        }

        if (player.method_37908() != this.method_37908()) {
            this.method_31472();
            return;
        }

        updateYawFromPlayerMovement(player);

        class_243 target = computeTarget(player);

        // A squared distance over 256, that is more than 16 blocks, snaps straight to the target
        // with zero velocity instead of flying there.
        if (this.method_5707(target) > TELEPORT_DIST_SQ) {
            this.method_5859(target.field_1352, target.field_1351, target.field_1350);
            this.method_18799(class_243.field_1353);
            return;
        }

        // Each axis is clamped on its own, so diagonal speed can reach about 0.61 (0.35 times the
        // square root of 3).
        class_243 vel = target.method_1020(this.method_19538()).method_1021(FOLLOW_GAIN);
        vel = new class_243(
                class_3532.method_15350(vel.field_1352, -FOLLOW_MAX_SPEED, FOLLOW_MAX_SPEED),
                class_3532.method_15350(vel.field_1351, -FOLLOW_MAX_SPEED, FOLLOW_MAX_SPEED),
                class_3532.method_15350(vel.field_1350, -FOLLOW_MAX_SPEED, FOLLOW_MAX_SPEED)
        );

        // The clamped vector is both stored as velocity and applied through method_5784 in this
        // tick.
        this.method_18799(vel);
        this.method_5784(class_1313.field_6308, vel);
    }

    private class_243 computeTarget(class_3222 player) {
        // Offsets are rotated by the travel yaw, not the owner's look direction; sideSign -1 puts
        // the companion on the right.
        float yawRad = (float)Math.toRadians(getTravelYaw());

        String mode = getFollowMode();
        double sideSign = "right".equalsIgnoreCase(getShoulderSide()) ? -1.0 : 1.0;

        if ("ground".equalsIgnoreCase(mode)) {
            // (sin, -cos) points behind the owner for a movement yaw and (cos, sin) points to the
            // side; at yaw 90 the behind offset is +1.35 on x, opposite to motion toward -x.
            double behindX = class_3532.method_15374(yawRad) * GROUND_BACK;
            double behindZ = -class_3532.method_15362(yawRad) * GROUND_BACK;

            double side = GROUND_SIDE_ABS * sideSign;
            double sideX = class_3532.method_15362(yawRad) * side;
            double sideZ = class_3532.method_15374(yawRad) * side;

            double tx = player.method_23317() + behindX + sideX;
            double tz = player.method_23321() + behindZ + sideZ;

            int bx = class_3532.method_15357(tx);
            int bz = class_3532.method_15357(tz);

            // Height comes from the heightmap column under the floored target, so the ground
            // target ignores the owner's own height.
            int topY = player.method_37908().method_8624(class_2902.class_2903.field_13203, bx, bz);
            double ty = topY + GROUND_Y_OFFSET;

            return new class_243(tx, ty, tz);
        }

        double side = SIDE_ABS * sideSign;

        double offX = class_3532.method_15374(yawRad) * BACK + class_3532.method_15362(yawRad) * side;
        double offZ = -class_3532.method_15362(yawRad) * BACK + class_3532.method_15374(yawRad) * side;

        // The bob uses the sum of the owner's and the companion's field_6012 values; with factor
        // 0.12 a full cycle spans 2π/0.12, about 52 units of that sum.
        double bob = BOB_AMPLITUDE * Math.sin((player.field_6012 + this.field_6012) * 0.12);

        // The float target is relative to the owner's position, 1.75 above it plus the bob.
        return player.method_19538().method_1031(offX, FLOAT_Y + bob, offZ);
    }

    // Invulnerable
    @Override public boolean method_5643(class_1282 src, float amt) { return false; }
    /**
     * Like the method_5643 override above, which reports false for every damage attempt, these
     * three return false unconditionally.
     */
    @Override public boolean method_5732() { return false; }
    @Override public boolean method_5810() { return false; }
    @Override public boolean method_30948() { return false; }

    /**
     * Tracked values are not saved with the entity; getOrCreateFor restores them from PetDataState
     * instead.
     */
    @Override protected void method_5749(class_2487 nbt) {}
    @Override protected void method_5652(class_2487 nbt) {}
}
