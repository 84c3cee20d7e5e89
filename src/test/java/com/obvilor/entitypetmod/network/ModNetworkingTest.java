/*
 * Drives the server handler of each pet-menu packet from the client side. Each check sends through
 * ClientPackets, runs one tick with send, and reads back the chat lines, the saved PetDataState
 * and the spawned CompanionEntity. All tests share one game and one player, so each test first
 * clears or sets the slot it uses. Values that a test does not reset may still carry over from an
 * earlier one. Server replies reach the client caches within the same tick, and the last test
 * depends on that.
 */
package com.obvilor.entitypetmod.network;

import static com.obvilor.entitypetmod.GameTestSupport.companion;
import static com.obvilor.entitypetmod.GameTestSupport.run;
import static com.obvilor.entitypetmod.GameTestSupport.state;
import static com.obvilor.entitypetmod.GameTestSupport.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedPetsCache;
import com.obvilor.entitypetmod.client.perm.AllowedVariantsCache;
import com.obvilor.entitypetmod.client.perm.PermsModeCache;
import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/**
 * The server side of the pet menu, driven by the client's own packets in a singleplayer game.
 */
class ModNetworkingTest {
    @TempDir
    static Path gameDir;
    static Game game;

    static final class_2960 CAT = new class_2960("minecraft", "cat");

    @BeforeAll
    static void start() {
        game = Game.start(gameDir, false, false, "Steve");
    }

    @Test
    void setPetSpawnsOwnedCompanionWithTheSlotsSavedSettings() {
        // Slot 2 is emptied first, so the name is saved while no pet exists, which gives the "no
        // pet selected yet" reply.
        send(() -> ClientPackets.sendClearPet(2));
        assertEquals(List.of("[chat] Saved pet name for slot 2 (no pet selected yet)."),
                send(() -> ClientPackets.sendSetPetName(2, "Nibbles")));
        // Queued with no tick of its own, so it is handled in the same tick as the setPet below.
        ClientPackets.sendSetBaby(2, true);

        send(() -> ClientPackets.sendSetPet(2, new class_2960("minecraft", "rabbit")));

        // The new companion takes up the name and baby flag that were saved before the pet
        // existed.
        CompanionEntity ce = companion(game, 2);
        assertNotNull(ce);
        assertEquals("minecraft:rabbit", ce.getPetTypeId());
        assertEquals(game.player().method_5667(), ce.getOwnerUuid());
        assertEquals("Nibbles", ce.getPetName());
        assertTrue(ce.isBaby());
        assertEquals("minecraft:rabbit", state(game).getPet(uuid(game), 2));

        // An unknown type is refused with a chat line, and the rabbit already in the slot stays.
        assertEquals(List.of("[chat] Unknown entity type: minecraft:unicorn"),
                send(() -> ClientPackets.sendSetPet(2, new class_2960("minecraft", "unicorn"))));
        assertEquals("minecraft:rabbit", companion(game, 2).getPetTypeId());
    }

    @Test
    void setVariantNeedsAPetAndAKnownVariant() throws Exception {
        send(() -> ClientPackets.sendClearPet(2));
        // With slot 2 empty, the missing pet is reported instead of the unknown variant.
        assertEquals(List.of("[chat] No pet selected in slot 2."), send(() -> ClientPackets.sendSetVariant(2, "red_scarf")));

        send(() -> ClientPackets.sendSetPet(2, CAT));
        assertEquals(List.of("[chat] Unknown variant: red_scarf"), send(() -> ClientPackets.sendSetVariant(2, "red_scarf")));

        // Variants are read from entitypetmod-variants.json and apply only after /entitypetmod
        // reload. Until then red_scarf is unknown for a cat.
        Files.writeString(gameDir.resolve("config/entitypetmod/entitypetmod-variants.json"), "{\"variants\": {\"minecraft:cat\": [\"red_scarf\"]}}");
        game.run("/entitypetmod reload");
        // An accepted variant sends no chat. It is both saved and put on the live companion.
        assertEquals(List.of(), send(() -> ClientPackets.sendSetVariant(2, "red_scarf")));
        assertEquals("red_scarf", state(game).getVariant(uuid(game), 2));
        assertEquals("red_scarf", companion(game, 2).getVariantId());
    }

    @Test
    void clearPetDismissesOnlyThatSlot() {
        send(() -> ClientPackets.sendSetPet(1, CAT));
        send(() -> ClientPackets.sendSetPet(2, CAT));

        assertEquals(List.of("[chat] Pet slot 1 dismissed."), send(() -> ClientPackets.sendClearPet(1)));

        assertNull(companion(game, 1));
        assertNull(state(game).getPet(uuid(game), 1));
        assertNotNull(companion(game, 2));
    }

    @Test
    void settingsAndLooksAreStoredPerSlotAndPutOnTheCompanion() {
        send(() -> ClientPackets.sendSetPet(1, CAT));
        // All ten setters are handled in one tick. The out-of-range values are clamped as in
        // PetDataState: frog 7 to 2, rabbit 9 to 5, parrot -1 to 0.
        send(() -> {
            ClientPackets.sendSetShoulderRight(1, true);
            ClientPackets.sendSetFollowMode(1, true);
            ClientPackets.sendSetUpsideDown(1, true);
            ClientPackets.sendSetSheepColor(1, 14);
            ClientPackets.sendSetAxolotlVariant(1, 3);
            ClientPackets.sendSetCatVariant(1, "minecraft:calico");
            ClientPackets.sendSetFrogVariant(1, 7);
            ClientPackets.sendSetFoxSnow(1, true);
            ClientPackets.sendSetRabbitVariant(1, 9);
            ClientPackets.sendSetParrotVariant(1, -1);
        });

        CompanionEntity ce = companion(game, 1);
        PetDataState state = state(game);
        String uuid = uuid(game);
        // Some values are read from the companion and some from the state; the follow mode is
        // checked in both.
        assertEquals("right", ce.getShoulderSide());
        assertEquals("ground", state.getFollowMode(uuid, 1));
        assertEquals("ground", ce.getFollowMode());
        assertTrue(ce.isUpsideDown());
        assertEquals(14, ce.getSheepColor());
        assertEquals(3, state.getAxolotlVariant(uuid, 1));
        assertEquals("minecraft:calico", ce.getCatVariantId());
        assertEquals(2, state.getFrogVariant(uuid, 1));
        assertTrue(ce.isFoxSnow());
        assertEquals(5, ce.getRabbitVariant());
        assertEquals(0, state.getParrotVariant(uuid, 1));
        // Changing slot 1 leaves slot 2 at its float default.
        assertEquals("float", state.getFollowMode(uuid, 2));

        // An unknown cat variant is refused and calico remains saved.
        assertEquals(List.of("[chat] Unknown cat variant: minecraft:tiger"), send(() -> ClientPackets.sendSetCatVariant(1, "minecraft:tiger")));
        assertEquals("minecraft:calico", state.getCatVariant(uuid, 1));
    }

    @Test
    void petNamesGoThroughTheNamePolicy() {
        send(() -> ClientPackets.sendSetPet(1, CAT));
        // The name policy's messages come back to the player as chat. A name that passes produces
        // no chat.
        assertEquals(List.of("[chat] Name contains invalid characters."), send(() -> ClientPackets.sendSetPetName(1, "Rex!")));
        assertEquals(List.of("[chat] That name is not allowed."), send(() -> ClientPackets.sendSetPetName(1, "SuperAdmin")));
        assertEquals(List.of("[chat] Name is too long (max 20 characters)."), send(() -> ClientPackets.sendSetPetName(1, "abcdefghijklmnopqrstu")));
        // Accepted names are stored trimmed, so "  Rex  " becomes Rex.
        assertEquals(List.of(), send(() -> ClientPackets.sendSetPetName(1, "  Rex  ")));
        assertEquals("Rex", companion(game, 1).getPetName());
    }

    @Test
    void anySlotOtherThanTwoIsSlotOne() {
        send(() -> ClientPackets.sendClearPet(1));
        // Builds the packet by hand, writing the slot with method_10804 and then the id, so that
        // slot 3 can be sent. The server stores it as slot 1.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(3);
        buf.method_10812(new class_2960("minecraft", "fox"));
        send(() -> ClientPlayNetworking.send(ModNetworking.C2S_SET_PET, buf));
        assertEquals("minecraft:fox", state(game).getPet(uuid(game), 1));
    }

    @Test
    void allowedAndVariantQueriesReachTheClientCaches() {
        // Both caches are first set opposite to the expected reply, so the asserts can only pass
        // if the reply overwrote them.
        AllowedPetsCache.setAllowed(Set.of());
        PermsModeCache.setLuckPermsPresent(true);
        send(ClientPackets::requestAllowedPets);
        // The reply allows wolf and sets the LuckPerms flag back to false.
        assertTrue(AllowedPetsCache.isAllowed(new class_2960("minecraft", "wolf")));
        assertFalse(PermsModeCache.isLuckPermsPresent());

        // Cleared first, so hasResponse can only be true because of this request's reply.
        AllowedVariantsCache.clear();
        send(() -> ClientPackets.requestAllowedVariants(1, new class_2960("minecraft", "pig")));
        assertTrue(AllowedVariantsCache.hasResponse(new class_2960("minecraft", "pig")));
    }

    /** Sends packets, then runs one tick: the server answers and the client takes the answers in. */
    static List<String> send(Runnable packets) {
        packets.run();
        // Returns the lines printed during that tick, which callers compare with their expected
        // chat.
        return run(game, "");
    }
}
