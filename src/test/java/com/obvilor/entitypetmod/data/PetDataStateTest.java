/*
 * Checks PetDataState directly, with no running game: which instance every world gets, the
 * defaults of each slot, how slot numbers map onto the two slots, how stored values are clamped or
 * replaced, and what clearSlot keeps. Every test except the first builds a fresh state, so nothing
 * carries over between them.
 */
package com.obvilor.entitypetmod.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class PetDataStateTest {
    static final String UUID = "8667ba71-b85a-4004-af54-457a9734eed7";

    @Test
    void everyWorldSharesTheOverworldsState() {
        MinecraftServer server = new MinecraftServer(true);
        // assertSame is used rather than assertEquals, because the nether must reach the very same
        // object that the server lookup returns.
        assertSame(PetDataState.get(server), PetDataState.get(server.world(new class_2960("minecraft", "the_nether"))));
    }

    @Test
    void defaultsDependOnTheSlot() {
        PetDataState state = new PetDataState();
        // An empty slot reads as null for the pet but as "" for the variant and the name, so
        // readers must handle both forms.
        assertNull(state.getPet(UUID, 1));
        assertEquals("", state.getVariant(UUID, 2));
        // The shoulder default depends on the slot: left for slot 1 and right for slot 2.
        assertEquals("left", state.getShoulderSide(UUID, 1));
        assertEquals("right", state.getShoulderSide(UUID, 2));
        assertEquals("float", state.getFollowMode(UUID, 2));
        assertEquals("minecraft:tabby", state.getCatVariant(UUID, 1));
        assertEquals("", state.getPetName(UUID, 1));
    }

    @Test
    void slotsOtherThanTwoAreSlotOne() {
        PetDataState state = new PetDataState();
        // Slots 3 and 0 are written to slot 1, and -1 reads from slot 1. Only 2 selects the second
        // slot.
        state.setPet(UUID, 3, "minecraft:cat");
        state.setPetName(UUID, 0, "Rex");
        assertEquals("minecraft:cat", state.getPet(UUID, 1));
        assertEquals("Rex", state.getPetName(UUID, -1));
        assertNull(state.getPet(UUID, 2));
    }

    @Test
    void valuesAreNormalisedAndClamped() {
        PetDataState state = new PetDataState();
        // Sheep colour 20 is clamped to 15 and -3 to 0. Frog 7 ends at 2 and rabbit 9 at 5.
        state.setSheepColor(UUID, 1, 20);
        state.setSheepColor(UUID, 2, -3);
        state.setFrogVariant(UUID, 1, 7);
        state.setRabbitVariant(UUID, 1, 9);
        // RIGHT is lower-cased. The unknown side "up" becomes left, even in slot 2, whose unset
        // default is right.
        state.setShoulderSide(UUID, 1, "RIGHT");
        state.setShoulderSide(UUID, 2, "up");
        // walk is not accepted, so the follow mode reads back as float. A blank cat variant reads
        // back as minecraft:tabby.
        state.setFollowMode(UUID, 1, "walk");
        state.setCatVariant(UUID, 1, " ");
        // Goes in as 74 characters and comes out as 64. Only the length is asserted.
        state.setPetName(UUID, 1, "  " + "x".repeat(70) + "  ");
        assertEquals(15, state.getSheepColor(UUID, 1));
        assertEquals(0, state.getSheepColor(UUID, 2));
        assertEquals(2, state.getFrogVariant(UUID, 1));
        assertEquals(5, state.getRabbitVariant(UUID, 1));
        assertEquals("right", state.getShoulderSide(UUID, 1));
        assertEquals("left", state.getShoulderSide(UUID, 2));
        assertEquals("float", state.getFollowMode(UUID, 1));
        assertEquals("minecraft:tabby", state.getCatVariant(UUID, 1));
        assertEquals(64, state.getPetName(UUID, 1).length());
    }

    @Test
    void clearSlotDropsThePetAndBlanksTheVariant() {
        PetDataState state = new PetDataState();
        state.setPet(UUID, 2, "minecraft:cat");
        state.setVariant(UUID, 2, "red_scarf");
        state.setBaby(UUID, 2, true);
        // clearSlot drops the pet and blanks the variant but keeps other settings: the baby flag
        // is still true afterwards.
        state.clearSlot(UUID, 2);
        assertNull(state.getPet(UUID, 2));
        assertEquals("", state.getVariant(UUID, 2));
        assertEquals(true, state.isBaby(UUID, 2));
    }
}
