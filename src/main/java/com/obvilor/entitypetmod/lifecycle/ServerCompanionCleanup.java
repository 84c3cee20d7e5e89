/*
 * Discards CompanionEntity instances matching an owner UUID and slot across every world the server
 * returns, and returns the number discarded.
 */
package com.obvilor.entitypetmod.lifecycle;

import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side companion discards scoped by owner UUID.
 */
public final class ServerCompanionCleanup {
    private ServerCompanionCleanup() {}

    public static int removeAll(MinecraftServer server, UUID ownerUuid, int slot) {
        // A null server or UUID returns 0 without scanning any world.
        if (server == null || ownerUuid == null) return 0;
        // Any slot other than 2 counts as slot 1.
        final int s = (slot == 2) ? 2 : 1;
        int removed = 0;

        for (class_3218 world : server.method_3738()) {
            if (world == null) continue;

            for (class_1297 e : world.method_27909()) {
                if (!(e instanceof CompanionEntity ce)) continue;
                // Companions with a null owner never match, because equals is called on the
                // non-null ownerUuid.
                if (!ownerUuid.equals(ce.getOwnerUuid())) continue;
                if (ce.getSlot() != s) continue;

                ce.method_31472();
                removed++;
            }
        }

        return removed;
    }

    /**
     * Removes companions for both slots for the given owner UUID (across all loaded worlds).
     */
    public static int removeAllSlots(MinecraftServer server, UUID ownerUuid) {
        if (server == null || ownerUuid == null) return 0;
        int removed = 0;
        // For example, one slot-1 companion and two slot-2 companions of this owner give 1 + 2 =
        // 3.
        removed += removeAll(server, ownerUuid, 1);
        removed += removeAll(server, ownerUuid, 2);
        return removed;
    }
}
