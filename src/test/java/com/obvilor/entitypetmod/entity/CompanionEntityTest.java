/*
 * Moves a singleplayer owner around one shared game and reads the slot-1 companion back through
 * GameTestSupport. Before each test the owner is returned to the overworld at (0.5, 64, 0.5) and a
 * cat is set in slot 1, with both flags false, and one tick settles it. The follow checks compare
 * the companion's coordinates with worked offsets from the owner. The world checks compare entity
 * identity before and after a change.
 */
package com.obvilor.entitypetmod.entity;

import static com.obvilor.entitypetmod.GameTestSupport.companion;
import static com.obvilor.entitypetmod.GameTestSupport.companions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;

import java.nio.file.Path;

import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/**
 * Following the owner, and the companions coming back on a rejoin or a change of world.
 */
class CompanionEntityTest {
    @TempDir
    static Path gameDir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(gameDir, false, false, "Steve");
    }

    @BeforeEach
    void catInSlotOneAtSpawn() {
        // A test may leave the owner in the nether or far away, so the world and position are
        // reset before the pet.
        game.run("dim minecraft:overworld");
        game.run("move 0.5 64 0.5");
        // The slot is cleared first so every test begins from a newly set cat.
        ClientPackets.sendClearPet(1);
        ClientPackets.sendSetPet(1, new class_2960("minecraft", "cat"));
        ClientPackets.sendSetFollowMode(1, false);
        ClientPackets.sendSetShoulderRight(1, false);
        game.run("");
    }

    @Test
    void followTargetForEachModeAndSide() {
        // Owner at (0.5, 64, 0.5) facing yaw 0.
        assertFollowsTo(false, false, 1.4, 0.25);
        // Switching to the right side shifts x by -1.8 in either mode: 1.4 to -0.4 in float, 1.1
        // to -0.1 on the ground. Ground mode moves z from 0.25 to -0.85.
        assertFollowsTo(false, true, -0.4, 0.25);
        assertFollowsTo(true, false, 1.1, -0.85);
        assertFollowsTo(true, true, -0.1, -0.85);
    }

    private static void assertFollowsTo(boolean ground, boolean right, double x, double z) {
        ClientPackets.sendSetFollowMode(1, ground);
        ClientPackets.sendSetShoulderRight(1, right);
        // Thirty ticks give the companion time to reach its new place before the coordinates are
        // read within 0.05.
        game.run("tick 30");
        CompanionEntity ce = companion(game, 1);
        assertEquals(x, ce.method_23317(), 0.05);
        assertEquals(z, ce.method_23321(), 0.05);
        if (ground) {
            assertEquals(64.06, ce.method_23318(), 0.01);
        } else {
            // Beside the head, with a bob of up to 0.12.
            assertEquals(65.75, ce.method_23318(), 0.125);
        }
    }

    @Test
    void farOwnerIsReachedInOneJumpFacingTheWayTheOwnerWalks() {
        // A single 40-block move, with no tick run before the checks.
        game.run("move 40.5 64 0.5");
        CompanionEntity ce = companion(game, 1);
        // The owner moved toward +x, which gives a travel yaw of -90. The float-left offset of
        // (+0.9, -0.25) at yaw 0 turns into (-0.25, -0.9), which gives 40.25 and -0.4.
        assertEquals(-90.0f, ce.getTravelYaw(), 0.01f);
        assertEquals(40.25, ce.method_23317(), 0.01);
        assertEquals(-0.4, ce.method_23321(), 0.01);
    }

    @Test
    void companionLeavesWithItsOwnerAndComesBackAroundThem() {
        CompanionEntity before = companion(game, 1);

        game.run("dim minecraft:the_nether");
        // One empty tick follows each change before the companion is looked up again.
        game.run("");
        assertTrue(before.method_31481());
        CompanionEntity inNether = companion(game, 1);
        assertEquals("minecraft:cat", inNether.getPetTypeId());
        assertEquals(33.75, inNether.method_23318(), 0.2);

        game.run("rejoin");
        game.run("");
        assertTrue(inNether.method_31481());
        CompanionEntity afterRejoin = companion(game, 1);
        // A rejoin must give a new object and exactly one companion in total, so the old one is
        // not kept next to the new one.
        assertNotSame(inNether, afterRejoin);
        assertEquals("minecraft:cat", afterRejoin.getPetTypeId());
        assertEquals(1, companions(game).size());
    }
}
