/*
 * Rebuilds a player's companions each time a class_3222 entity is loaded into a server world. The
 * ENTITY_LOAD callback only filters and schedules, and the real work runs in a task passed to
 * server.execute. That task first discards the owner's companions in the loading world for both
 * slots, then recreates them from PetDataState, with slot 2 only when ModNetworking.canUseSlot2
 * allows it. Each rebuilt companion gets its type, variant, shoulder side, follow mode, baby flag,
 * sheep color and axolotl variant copied from saved state.
 */
package com.obvilor.entitypetmod.lifecycle;

import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.network.ModNetworking;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * When a player entity is loaded into a server world, replaces that player's companions in the
 * world with ones rebuilt from {@link PetDataState}.
 */
public final class PetDimensionListener {
    private PetDimensionListener() {}

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(entity instanceof class_3222 player)) return;
            MinecraftServer server = world.method_8503();
            if (server == null) return;
            if (player.method_31481()) return;

            // Discarding and spawning run later as a task on the server thread, not inside the
            // load callback itself.
            server.execute(() -> {
                PetDataState state = PetDataState.get(server);

                // Discard stale in-world companions for both slots before respawning.
                discardExistingInWorld(player, world, 1);
                // Slot 2 is cleared even when the player cannot use slot 2, so such a player is
                // left with no slot-2 companion in this world.
                discardExistingInWorld(player, world, 2);

                spawnFromStateIfPresent(player, state, 1);
                if (ModNetworking.canUseSlot2(player)) {
                    spawnFromStateIfPresent(player, state, 2);
                }
            });
        });
    }

    private static void discardExistingInWorld(class_3222 player, class_3218 world, int slot) {
        // Any slot other than 2 is treated as slot 1, so 0 or 3 both become 1.
        final int s = (slot == 2) ? 2 : 1;
        // Only entities of this one world are checked, so this owner's companions in other worlds
        // are left as they are.
        for (class_1297 e : world.method_27909()) {
            if (e instanceof CompanionEntity ce) {
                if (player.method_5667().equals(ce.getOwnerUuid()) && ce.getSlot() == s) {
                    ce.method_31472();
                }
            }
        }
    }

    private static void spawnFromStateIfPresent(class_3222 player, PetDataState state, int slot) {
        final int s = (slot == 2) ? 2 : 1;
        String uuid = player.method_5845();
        String petId = state.getPet(uuid, s);
        // A null or blank id means nothing is saved for this slot, so no companion is created and
        // the setters below are skipped.
        if (petId == null || petId.isBlank()) return;

        CompanionEntity ce = CompanionEntity.getOrCreateFor(player, s);
        ce.setPetTypeId(petId);
        ce.setVariantId(state.getVariant(uuid, s));
        ce.setShoulderSide(state.getShoulderSide(uuid, s));
        ce.setFollowMode(state.getFollowMode(uuid, s));
        ce.setBaby(state.isBaby(uuid, s));
        ce.setSheepColor(state.getSheepColor(uuid, s));
        ce.setAxolotlVariant(state.getAxolotlVariant(uuid, s));
    }
}
