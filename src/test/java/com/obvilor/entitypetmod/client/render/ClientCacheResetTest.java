/*
 * Starts one game shared by both tests, grants the cat node through the lp console line, and sets
 * a cat in slot 1. It then checks two ways in which the client's permission caches and its cached
 * proxy entity are reset: a disconnect, and a server-side permission change. Each test first fills
 * or changes the caches, then checks that they are empty or back at their defaults and that
 * RenderEntityCache gives a new proxy.
 */
package com.obvilor.entitypetmod.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedPetsCache;
import com.obvilor.entitypetmod.client.perm.AllowedVariantsCache;
import com.obvilor.entitypetmod.client.perm.PermsModeCache;
import com.obvilor.entitypetmod.client.perm.Slot2AccessCache;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class ClientCacheResetTest {
    static final class_2960 CAT = new class_2960("minecraft", "cat");
    static final class_2960 PIG = new class_2960("minecraft", "pig");

    @TempDir static Path gameDir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(gameDir, true, true, "Steve");
        game.run("lp entitypetmod.pet.minecraft.cat true");
        ClientPackets.sendSetPet(1, CAT);
        game.run("tick 3");
    }

    @Test
    void disconnectClearsEveryClientCacheAndTheNextWorldDrawsAFreshProxy() {
        ClientPackets.requestAllowedPets();
        game.run("tick 2");
        // Values set by hand, so that their removal shows up after the reset.
        AllowedVariantsCache.setAllowed(CAT, List.of("ginger"));
        PermsModeCache.setLuckPermsPresent(false);
        class_1297 proxy = proxy();
        // Before the disconnect, the allowed-pets answer has arrived and slot 2 reads as locked,
        // so the checks below show a real reset.
        assertTrue(AllowedPetsCache.isReady() && !Slot2AccessCache.isSlot2Allowed());

        game.disconnect();
        assertFalse(AllowedPetsCache.isReady() || AllowedVariantsCache.hasResponse(CAT));
        // The defaults come back opposite to what was set: LuckPerms counted as present and slot 2
        // allowed.
        assertTrue(PermsModeCache.isLuckPermsPresent() && Slot2AccessCache.isSlot2Allowed());
        game.join();
        game.run("tick 2");
        // The new world must hand out a different proxy from the one cached before the disconnect.
        assertNotSame(proxy, proxy());
        assertTrue(frame().contains("  mob minecraft:cat at ("));
    }

    @Test
    void permsDirtyClearsPermissionAndProxyCachesAsksAgainAndRefreshesSelectPet() {
        game.run("key P");
        game.run("tick");
        AllowedVariantsCache.setAllowed(PIG, List.of("spotted"));
        class_1297 proxy = proxy();
        // The pig node is not granted yet, so the open Select Pet screen does not list Pig.
        assertFalse(frame().contains("\"Pig\""));

        // In this same step, the pig grant must empty both caches, replace the proxy and leave the
        // screen listing Wolf; one tick later it lists Pig and not Wolf.
        game.run("lp entitypetmod.pet.minecraft.pig true");
        assertFalse(AllowedPetsCache.isReady() || AllowedVariantsCache.hasResponse(PIG));
        assertNotSame(proxy, proxy());
        assertTrue(frame().contains("\"Wolf\""));

        game.tick();
        assertTrue(frame().contains("\"Pig\"") && !frame().contains("\"Wolf\""));
        // The grant is undone and the screen closed, so the other test starts from the state set
        // in start.
        game.run("lp entitypetmod.pet.minecraft.pig false");
        game.client().method_1507(null);
    }

    private static String frame() {
        return String.join("\n", game.lastFrame());
    }

    private static class_1297 proxy() {
        // The proxy is looked up by the slot-1 companion's method_5628 value together with the
        // type string.
        return RenderEntityCache.getOrCreate(CompanionEntity.getOrCreateFor(game.player(), 1).method_5628(), "minecraft:cat");
    }
}
