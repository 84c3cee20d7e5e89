/*
 * Boots a game in a temporary directory and spawns a companion into the nether before the server
 * starts. It then starts the server and checks that the leftover companion was removed from that
 * world and that both config files were written under config/entitypetmod. After a player joins,
 * the reload command must print exactly one line.
 */
package com.obvilor.entitypetmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.entity.ModEntities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class EntityPetModStartTest {
    @Test
    void serverStartClearsLeftoverCompanionsAndWritesConfigs(@TempDir Path gameDir) {
        Game game = Game.boot(gameDir, false, false, "Steve");
        MinecraftServer server = game.createServer();
        class_3218 nether = server.world(new class_2960("minecraft", "the_nether"));
        CompanionEntity leftover = ModEntities.COMPANION.method_5883(nether);
        // Spawned before startServer, so only the start-up step can be what removes it.
        nether.method_8649(leftover);

        game.startServer();

        // The entity must be both flagged by method_31481 and gone from the nether's method_27909
        // list.
        assertTrue(leftover.method_31481());
        assertFalse(nether.method_27909().contains(leftover));
        assertTrue(Files.exists(gameDir.resolve("config/entitypetmod/pet-names.json")));
        assertTrue(Files.exists(gameDir.resolve("config/entitypetmod/entitypetmod-variants.json")));

        game.join();
        assertEquals(List.of("[EntityPetMod] Reloaded name policy + variants catalog."), game.run("/entitypetmod reload"));
    }
}
