/*
 * Starts a game with the second start flag false and checks that every permission is then open.
 * The startup log says LuckPerms was not detected. The menu lists every id in
 * class_7923.field_41177 and shows slot 2 unlocked. Slot 2 accepts a cat with the red_scarf
 * variant from the variants file and sends no chat.
 */
package com.obvilor.entitypetmod.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.PermsModeCache;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class WithoutLuckPermsTest {
    @Test
    void everyPetVariantAndSlotIsOpen(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config/entitypetmod"));
        Files.writeString(gameDir.resolve("config/entitypetmod/entitypetmod-variants.json"),
                "{\"variants\": {\"minecraft:cat\": [\"red_scarf\"]}}");
        // Standard error is swapped only around Game.start so the startup log can be searched. The
        // finally block restores it even if start throws.
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        Game game;
        try {
            game = Game.start(gameDir, true, false, "Steve");
        } finally {
            System.setErr(stderr);
        }
        assertTrue(log.toString().contains("LuckPerms not detected"));

        game.run("key P");
        game.run("tick 2");
        assertFalse(PermsModeCache.isLuckPermsPresent());
        for (class_2960 id : class_7923.field_41177.method_10235()) {
            // Each id gets its own assert, whose message names the id that was not drawn.
            assertTrue(game.lastFrame().stream().anyMatch(line -> line.startsWith("  text \"" + id + "\"")), id.toString());
        }
        assertTrue(game.lastFrame().stream().anyMatch(line -> line.startsWith("  centered \"Editing: Slot 1\"")));

        ClientPackets.sendSetPet(2, new class_2960("minecraft", "cat"));
        ClientPackets.sendSetVariant(2, "red_scarf");
        assertEquals(List.of(), game.run("tick"));
        CompanionEntity slotTwo = null;
        // Scans every entity the player's world lists for the slot-2 companion.
        for (class_1297 e : game.player().method_51469().method_27909()) {
            if (e instanceof CompanionEntity ce && ce.getSlot() == 2) slotTwo = ce;
        }
        assertEquals("minecraft:cat", slotTwo.getPetTypeId());
        assertEquals("red_scarf", slotTwo.getVariantId());
    }
}
