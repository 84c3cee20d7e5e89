/*
 * Starts its own singleplayer game and grants only the cat node, never the slot-2 node. It checks
 * that slot 2 is still open: the menu shows the editing label instead of a lock, and setting a cat
 * in slot 2 draws no chat and spawns exactly one slot-2 companion.
 */
package com.obvilor.entitypetmod.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class SingleplayerSlotTwoTest {
    @Test
    void secondSlotIsOpenWithoutItsNode(@TempDir Path gameDir) {
        Game game = Game.start(gameDir, false, true, "Steve");
        game.run("lp entitypetmod.pet.minecraft.cat true");
        game.run("key P");
        game.run("tick 2");
        assertTrue(game.lastFrame().stream().anyMatch(line -> line.startsWith("  centered \"Editing: Slot 1\"")));

        ClientPackets.sendSetPet(2, new class_2960("minecraft", "cat"));
        assertEquals(List.of(), game.run("tick"));
        int slotTwo = 0;
        // Counts slot-2 companions among every entity the player's world lists. Exactly one rules
        // out both a missing companion and a duplicate.
        for (class_1297 e : game.player().method_51469().method_27909()) {
            if (e instanceof CompanionEntity ce && ce.getSlot() == 2) slotTwo++;
        }
        assertEquals(1, slotTwo);
    }
}
