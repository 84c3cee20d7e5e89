package com.obvilor.entitypetmod.client.perm;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Client-side cache of which variants the local player may equip,
 * keyed by pet-type Identifier.
 *
 * <p>Each entry is the server-authoritative allowed-set for one type.</p>
 *
 * <p><b>No global fail-open:</b> unlike {@link AllowedPetsCache}, an empty allowed-set
 * means "no variants available", NOT "fail open".</p>
 */
@Environment(EnvType.CLIENT)
public final class AllowedVariantsCache {
    /** type -> allowed variant-key set */
    private static final Map<class_2960, Set<String>> ALLOWED = new HashMap<>();
    /** type IDs for which we have received at least one server response */
    private static final Set<class_2960> RECEIVED = new HashSet<>();

    /**
     * Unlike AllowedPetsCache, each type tracks its own response state, so one type's reply says
     * nothing about another.
     */
    private AllowedVariantsCache() {}

    /**
     * Called when the server sends the allowed variants for a type.
     * Replaces the entry for {@code typeId}.
     */
    public static void setAllowed(class_2960 typeId, Collection<String> variants) {
        // The type is marked received even when the collection is empty; an empty reply still
        // counts as an answer.
        RECEIVED.add(typeId);
        // The values are copied into a new set, so later changes to the caller's collection do not
        // reach the cache.
        ALLOWED.put(typeId, new HashSet<>(variants));
    }

    /**
     * Returns the allowed variant-key set for {@code typeId}.
     * Empty set != fail-open; use {@link #hasResponse} to tell whether the server
     * has replied yet.
     */
    public static Set<String> getAllowed(class_2960 typeId) {
        // An unknown type and a type whose reply was empty both return an empty set; only
        // hasResponse tells them apart.
        return ALLOWED.getOrDefault(typeId, Collections.emptySet());
    }

    /**
     * True once the server has replied at least once for {@code typeId}.
     */
    public static boolean hasResponse(class_2960 typeId) { return RECEIVED.contains(typeId); }

    /** Resets all state. */
    public static void clear() {
        ALLOWED.clear();
        RECEIVED.clear();
    }

    /** Clear a single type. */
    public static void clearFor(class_2960 typeId) {
        // Both maps are cleared together, so the type reads as never answered rather than as
        // allowed nothing.
        ALLOWED.remove(typeId);
        RECEIVED.remove(typeId);
    }
}
