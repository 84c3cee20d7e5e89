package com.obvilor.entitypetmod.client.perm;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Client-side cache of which pet Identifiers the local player may equip.
 *
 * <p><b>Fail-open default:</b> If the server has never sent an allow-set,
 * {@link #isAllowed} returns {@code true} for everything.</p>
 */
@Environment(EnvType.CLIENT)
public final class AllowedPetsCache {
    /**
     * Only meaningful once ready is true. Before that, isAllowed ignores this set.
     */
    private static final Set<class_2960> ALLOWED = new HashSet<>();
    /** True once the server has replied at least once to a permission query. */
    private static boolean ready = false;

    private AllowedPetsCache() {}

    /**
     * Called when the server sends the allowed pet set.
     * Replaces the entire cache.
     */
    public static void setAllowed(Set<class_2960> ids) {
        // The old set is dropped first, so ids missing from the new reply are revoked.
        ALLOWED.clear();
        ALLOWED.addAll(ids);
        // After the first reply an empty set allows nothing, whereas before any reply everything
        // is allowed.
        ready = true;
    }

    /** True after the first server response arrives. */
    public static boolean isReady() { return ready; }

    /**
     * Returns whether {@code id} may be shown/used by the player.
     *
     * <ul>
     *   <li>Returns {@code true} when the cache is not yet {@link #isReady() ready}
     *       (fail-open).</li>
     * </ul>
     */
    public static boolean isAllowed(class_2960 id) {
        if (!ready) return true; // fail-open
        return ALLOWED.contains(id);
    }

    /** Resets the cache to its initial state. */
    public static void clear() {
        // This returns the cache to fail-open, so every id is allowed again until the next reply.
        ALLOWED.clear();
        ready = false;
    }
}
