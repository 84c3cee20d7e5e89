package com.obvilor.entitypetmod.client.perm;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Cache for secondary-slot (slot 2) access permission received from the server.
 * Defaults to {@code true} (fail-open) until the server says otherwise.
 */
@Environment(EnvType.CLIENT)
public final class Slot2AccessCache {
    /**
     * Fail-open: slot 2 stays usable until a server message sets this false, and again after
     * clear.
     */
    private static boolean slot2Allowed = true;

    private Slot2AccessCache() {}

    public static void setSlot2Allowed(boolean allowed) { slot2Allowed = allowed; }
    public static boolean isSlot2Allowed() { return slot2Allowed; }

    /** Resets to the default. */
    public static void clear() { slot2Allowed = true; }
}
