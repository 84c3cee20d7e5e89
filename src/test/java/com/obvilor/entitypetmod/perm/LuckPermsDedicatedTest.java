/*
 * Runs a game whose permission nodes are switched on and off through the lp game command. It
 * checks both the server's refusals and what the open pet menu draws. Before each test the player
 * is sent back to the overworld, both slots are cleared, and every node in NODES is revoked. The
 * menu is read from the text of the last frame through drawn, rows and labels. Cat and pig skins
 * come from a resource pack and a variants file, both written once before the game starts.
 */
package com.obvilor.entitypetmod.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.GameTestSupport;
import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.PermsModeCache;
import com.obvilor.entitypetmod.client.perm.Slot2AccessCache;
import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.network.ModNetworking;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class LuckPermsDedicatedTest {
    /**
     * These are the only nodes grantOnly sets. A node not listed here would keep whatever an
     * earlier test left it at.
     */
    private static final List<String> NODES = List.of("entitypetmod.pet.minecraft.cat", "entitypetmod.pet.minecraft.*",
            "entitypetmod.pet.*", "entitypetmod.variant.minecraft.cat.red_scarf", "entitypetmod.variant.minecraft.cat.*",
            "entitypetmod.variant.*", "entitypetmod.pets.2");
    private static final class_2960 CAT = new class_2960("minecraft", "cat");
    private static final class_2960 PIG = new class_2960("minecraft", "pig");

    @TempDir
    static Path gameDir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path skins = Files.createDirectories(gameDir.resolve("resourcepacks/skins/assets/entitypetmod/textures/variants/minecraft/cat"));
        // Only the file names matter to the checks below; the contents are not a real image.
        Files.writeString(skins.resolve("red_scarf.png"), "png");
        Files.writeString(skins.resolve("blue_hat.png"), "png");
        Files.createDirectories(gameDir.resolve("config/entitypetmod"));
        Files.writeString(gameDir.resolve("config/entitypetmod/entitypetmod-variants.json"),
                "{\"variants\": {\"minecraft:cat\": [\"red_scarf\", \"blue_hat\"], \"minecraft:pig\": [\"red_scarf\"]}}");
        game = Game.start(gameDir, true, true, "Steve");
    }

    @BeforeEach
    void reset() {
        game.client().method_1507(null);
        game.run("dim minecraft:overworld");
        // Slot 2 is granted just long enough for its clear to go through, then every node is
        // revoked.
        grantOnly("entitypetmod.pets.2");
        ClientPackets.sendClearPet(1);
        ClientPackets.sendClearPet(2);
        grantOnly();
    }

    private static void grantOnly(String... granted) {
        // Each node is set to true or false explicitly, so any node not passed in is revoked. Two
        // ticks then run before the caller checks anything.
        for (String node : NODES) game.run("lp " + node + " " + List.of(granted).contains(node));
        game.run("tick 2");
    }

    /** The quoted text of each draw call of the last frame whose line starts with start and holds part. */
    private static List<String> drawn(String start, String part) {
        List<String> out = new ArrayList<>();
        for (String line : game.lastFrame()) {
            // Keeps the text between the first and last double quote; a line like   text "Cat" at
            // 109,... yields Cat.
            if (line.startsWith(start) && line.contains(part)) out.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
        }
        return out;
    }

    /**
     * Keeps only text lines whose closing quote is followed by " at 109,".
     */
    private static List<String> rows() { return drawn("  text \"", "\" at 109,"); }

    /**
     * An empty part is contained in every line, so every centered line is kept.
     */
    private static List<String> labels() { return drawn("  centered \"", ""); }

    private static List<CompanionEntity> companions(int slot) {
        return GameTestSupport.companions(game).stream().filter(ce -> ce.getSlot() == slot).toList();
    }

    @Test
    void selectPetListsOnlyGrantedTypesAndSetPetRefusesOthers() {
        grantOnly("entitypetmod.pet.minecraft.cat");
        // P opens the menu. Two ticks later only the cat is listed, drawn as two lines.
        game.run("key P");
        game.run("tick 2");
        assertEquals(List.of("Cat", "minecraft:cat"), rows());

        // Sending the packet directly skips the menu, and the server still refuses pig.
        ClientPackets.sendSetPet(1, PIG);
        assertEquals(List.of("[chat] You don't have permission for pet: minecraft:pig"), game.run("tick"));
        assertTrue(companions(1).isEmpty());
    }

    @Test
    void skinsTabListsDefaultAndGrantedSkinsAndSetVariantRefusesOthers() {
        grantOnly("entitypetmod.pet.minecraft.cat");
        game.run("key P");
        game.run("tick 2");
        // Confirm moves to the skins tab. With no variant node, only Default is listed.
        game.run("click Confirm");
        game.run("tick 2");
        assertEquals(List.of("Default"), rows());

        // Granting a node while the menu is open updates the list after two ticks, without
        // reopening the menu.
        game.run("lp entitypetmod.variant.minecraft.cat.red_scarf true");
        game.run("tick 2");
        assertEquals(List.of("Default", "red_scarf"), rows());

        ClientPackets.sendSetVariant(1, "blue_hat");
        assertEquals(List.of("[chat] You don't have permission for variant: blue_hat"), game.run("tick"));
        // The refused variant leaves the companion on the default, which shows as an empty id.
        assertEquals("", companions(1).get(0).getVariantId());
    }

    @Test
    void nodeStringsForPetsAndVariants() {
        class_3222 steve = game.player();
        // entitypetmod:companion is outside the minecraft namespace, so only the top-level
        // wildcard below covers it.
        class_2960 companion = new class_2960("entitypetmod", "companion");
        grantOnly("entitypetmod.pet.minecraft.cat", "entitypetmod.variant.minecraft.cat.red_scarf");
        assertTrue(LuckPermsPetPermissions.hasPetPermission(steve, CAT));
        assertFalse(LuckPermsPetPermissions.hasPetPermission(steve, PIG));
        assertTrue(LuckPermsVariantPermissions.hasVariantPermission(steve, CAT, "red_scarf"));
        assertFalse(LuckPermsVariantPermissions.hasVariantPermission(steve, CAT, "blue_hat"));
        // The empty default variant is allowed for pig even though no pig variant node is granted.
        assertTrue(LuckPermsVariantPermissions.hasVariantPermission(steve, PIG, ""));

        // minecraft.* covers pig, but variant.minecraft.cat.* does not cover pig's skins.
        grantOnly("entitypetmod.pet.minecraft.*", "entitypetmod.variant.minecraft.cat.*");
        assertTrue(LuckPermsPetPermissions.hasPetPermission(steve, PIG));
        assertFalse(LuckPermsPetPermissions.hasPetPermission(steve, companion));
        assertTrue(LuckPermsVariantPermissions.hasVariantPermission(steve, CAT, "blue_hat"));
        assertFalse(LuckPermsVariantPermissions.hasVariantPermission(steve, PIG, "red_scarf"));

        grantOnly("entitypetmod.pet.*", "entitypetmod.variant.*");
        assertTrue(LuckPermsPetPermissions.hasPetPermission(steve, companion));
        assertTrue(LuckPermsVariantPermissions.hasVariantPermission(steve, PIG, "red_scarf"));
    }

    @Test
    void userNotLoadedGetsEveryPetAndVariantButNoSecondSlot() {
        // Alex is built directly and never joins, so no LuckPerms user is loaded for him. Every
        // pet and variant passes for him, but slot 2 does not.
        class_3222 alex = new class_3222(game.server().method_30002(), "Alex");
        assertTrue(LuckPermsPetPermissions.hasPetPermission(alex, PIG));
        assertTrue(LuckPermsVariantPermissions.hasVariantPermission(alex, CAT, "blue_hat"));
        assertFalse(ModNetworking.canUseSlot2(alex));
    }

    @Test
    void secondSlotIsLockedWithoutItsNode() {
        grantOnly("entitypetmod.pet.*");
        game.run("key P");
        game.run("tick 2");
        assertTrue(labels().contains("Slot 2 (Locked)"));
        // The locked slot is still drawn. Clicking it and confirming a typed cat leaves the screen
        // on slot 1.
        game.run("click Slot 2");
        game.run("type cat");
        game.run("click Confirm");
        assertEquals(List.of("Pet Variants (Slot 1)"), drawn("screen", ""));

        // The server also refuses slot 2 directly, without going through the menu.
        ClientPackets.sendSetPet(2, PIG);
        assertEquals(List.of("[chat] You don't have permission for a 2nd pet slot."), game.run("tick"));
        assertTrue(companions(2).isEmpty());
    }

    @Test
    void slotTwoSettersAndRespawnsDoNothingWithoutItsNode() {
        grantOnly("entitypetmod.pet.*");
        // Every slot-2 setter is sent in one tick. None replies with chat and none changes the
        // saved state.
        ClientPackets.sendSetShoulderRight(2, true);
        ClientPackets.sendSetFollowMode(2, true);
        ClientPackets.sendSetBaby(2, true);
        ClientPackets.sendSetSheepColor(2, 3);
        ClientPackets.sendSetAxolotlVariant(2, 2);
        ClientPackets.sendSetCatVariant(2, "minecraft:black");
        ClientPackets.sendSetFrogVariant(2, 1);
        ClientPackets.sendSetFoxSnow(2, true);
        ClientPackets.sendSetRabbitVariant(2, 1);
        ClientPackets.sendSetParrotVariant(2, 1);
        ClientPackets.sendSetPetName(2, "Tom");
        ClientPackets.sendSetUpsideDown(2, true);
        assertEquals(List.of(), game.run("tick"));
        PetDataState state = PetDataState.get(game.server());
        String uuid = game.player().method_5845();
        assertEquals("", state.getPetName(uuid, 2));
        assertFalse(state.isUpsideDown(uuid, 2) || state.isBaby(uuid, 2));
        assertTrue(companions(2).isEmpty());

        // Writing pets straight into the state skips the packet checks, so only the respawn paths
        // are left to keep slot 2 out.
        state.setPet(uuid, 1, "minecraft:cat");
        state.setPet(uuid, 2, "minecraft:pig");
        game.run("rejoin");
        game.run("tick 2");
        assertEquals(1, companions(1).size());
        assertTrue(companions(2).isEmpty());
        game.run("dim minecraft:the_nether");
        game.run("tick 2");
        assertEquals(1, companions(1).size());
        assertTrue(companions(2).isEmpty());
    }

    @Test
    void recalculationRemovesSlotTwoAndRefreshesTheClient() {
        grantOnly("entitypetmod.pet.minecraft.cat", "entitypetmod.pets.2");
        ClientPackets.sendSetPet(2, CAT);
        game.run("key P");
        game.run("tick 2");
        // The entity object is kept so its removal can still be checked after the nodes change.
        CompanionEntity slotTwo = companions(2).get(0);
        assertTrue(labels().contains("Editing: Slot 1"));
        // Set to false so that the true value read later must come from a refresh sent to the
        // client.
        PermsModeCache.setLuckPermsPresent(false);

        // Revoking pets.2 and granting the pet wildcard together removes slot 2's companion and
        // its saved pet. The open menu then relocks slot 2 and lists pig.
        game.run("lp entitypetmod.pets.2 false");
        game.run("lp entitypetmod.pet.minecraft.* true");
        game.run("tick 2");
        assertTrue(slotTwo.method_31481());
        assertNull(PetDataState.get(game.server()).getPet(game.player().method_5845(), 2));
        assertTrue(PermsModeCache.isLuckPermsPresent());
        assertFalse(Slot2AccessCache.isSlot2Allowed());
        assertTrue(labels().contains("Slot 2 (Locked)"));
        assertTrue(rows().contains("minecraft:pig"));

        game.run("lp entitypetmod.pets.2 true");
        game.run("tick 2");
        assertTrue(Slot2AccessCache.isSlot2Allowed());
        assertTrue(labels().contains("Editing: Slot 1"));
    }
}
