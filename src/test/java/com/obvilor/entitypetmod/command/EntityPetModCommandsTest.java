/*
 * Exercises the /entitypetmod admin commands in one singleplayer game that is started once for the
 * whole class. Each test checks the lines that game.run returns, then the saved pet state. The
 * game and its config folder are shared by both tests, so the name rules written by reloadnames
 * stay in force for whichever test runs next.
 */
package com.obvilor.entitypetmod.command;

import static com.obvilor.entitypetmod.GameTestSupport.companions;
import static com.obvilor.entitypetmod.GameTestSupport.state;
import static com.obvilor.entitypetmod.GameTestSupport.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class EntityPetModCommandsTest {
    @TempDir
    static Path gameDir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(gameDir, false, false, "Steve");
    }

    @Test
    void dismissClearsBothSlotsAndTellsThePlayer() {
        ClientPackets.sendSetPet(1, new class_2960("minecraft", "cat"));
        ClientPackets.sendSetPet(2, new class_2960("minecraft", "fox"));
        ClientPackets.sendSetPetName(2, "Rex");
        // An empty command runs one tick. In that tick the server handles the three packets queued
        // above, and only after it do the two companions exist.
        game.run("");
        assertEquals(2, companions(game).size());

        // An unknown player name fails with the command error and dismisses nothing, so both
        // companions are still there for the call below.
        assertEquals(List.of("[error] No player was found"), game.run("/entitypetmod dismiss Alex"));
        // The admin's feedback line comes first, then the chat message sent to the dismissed
        // player.
        assertEquals(List.of("[EntityPetMod] Dismissed all pets for Steve.", "[chat] [EntityPetMod] Your pets were dismissed by an admin."),
                game.run("/entitypetmod dismiss Steve"));

        assertTrue(companions(game).isEmpty());
        assertNull(state(game).getPet(uuid(game), 1));
        assertNull(state(game).getPet(uuid(game), 2));
        // Dismissal also blanks the slot-2 name, which reads back as the empty string rather than
        // null.
        assertEquals("", state(game).getPetName(uuid(game), 2));
    }

    @Test
    void reloadnamesAppliesTheNewNameRules() throws Exception {
        // Sets a limit of 3 and an empty ban list. The file persists for the other test in this
        // class, where the name Rex is exactly 3 characters long and so still passes.
        Files.writeString(gameDir.resolve("config/entitypetmod/pet-names.json"), "{\"maxLength\": 3, \"bannedRegex\": []}");
        assertEquals(List.of("[EntityPetMod] Pet name rules reloaded."), game.run("/entitypetmod reloadnames"));
        ClientPackets.sendSetPetName(1, "Rexy");
        // The refusal reaches the player as chat on the next tick after the packet is sent.
        assertEquals(List.of("[chat] Name is too long (max 3 characters)."), game.run(""));
    }
}
