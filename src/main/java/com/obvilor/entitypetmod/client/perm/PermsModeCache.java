package com.obvilor.entitypetmod.client.perm;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tracks whether the server reports LuckPerms as present.
 */
@Environment(EnvType.CLIENT)
public final class PermsModeCache {
    /**
     * Defaults to true until the server reports otherwise; clear restores this default.
     */
    private static boolean luckPermsPresent = true;

    private PermsModeCache() {}

    public static void setLuckPermsPresent(boolean present) { luckPermsPresent = present; }
    public static boolean isLuckPermsPresent() { return luckPermsPresent; }

    /** Resets to the default. */
    public static void clear() { luckPermsPresent = true; }
}
