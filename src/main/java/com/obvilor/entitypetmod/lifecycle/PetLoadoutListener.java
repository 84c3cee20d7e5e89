/*
 * Spawns a joining player's saved companions in a server task scheduled from the JOIN event. The
 * task first removes every companion owned by that UUID across all worlds. It then calls
 * CompanionEntity.getOrCreateFor for each slot that has a non-blank saved pet id, with slot 2
 * gated by ModNetworking.canUseSlot2. Only the entity is obtained here, and no saved appearance
 * fields are copied onto it.
 */
package com.obvilor.entitypetmod.lifecycle;

import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.network.ModNetworking;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PetLoadoutListener {
    private PetLoadoutListener() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            server.execute(() -> spawnSavedPets(server, player));
        });
    }

    private static void spawnSavedPets(MinecraftServer server, class_3222 player) {
        // These checks run inside the scheduled task, so they see the player as it is when the
        // task runs.
        if (server == null || player == null || player.method_31481()) {
            return;
        }

        ServerCompanionCleanup.removeAllSlots(server, player.method_5667());

        PetDataState state = PetDataState.get(server);
        String uuid = player.method_5845();

        String pet1 = state.getPet(uuid, 1);
        if (pet1 != null && !pet1.isBlank()) {
            CompanionEntity.getOrCreateFor(player, 1);
        }

        if (ModNetworking.canUseSlot2(player)) {
            String pet2 = state.getPet(uuid, 2);
            if (pet2 != null && !pet2.isBlank()) {
                CompanionEntity.getOrCreateFor(player, 2);
            }
        } else {
            ServerCompanionCleanup.removeAll(server, player.method_5667(), 2);
        }
    }
}
