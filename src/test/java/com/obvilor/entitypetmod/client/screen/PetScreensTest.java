/*
 * Starts one game with a folder pack holding one cat skin, red_scarf.png, and a zip pack holding a
 * nested winter/blue_bow.png and a notes.txt. It then drives the pet menus through console lines
 * (key, click, type, row) and checks both the drawn frame text and the server's saved pet data.
 * Every test starts with no screen open. screen runs lines and joins the last frame, and title
 * pulls the quoted screen name from the frame's first line. The tests share one game and run in no
 * fixed order, so some tests undo at the end what they changed.
 */
package com.obvilor.entitypetmod.client.screen;

import static com.obvilor.entitypetmod.GameTestSupport.companion;
import static com.obvilor.entitypetmod.GameTestSupport.run;
import static com.obvilor.entitypetmod.GameTestSupport.state;
import static com.obvilor.entitypetmod.GameTestSupport.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedVariantsCache;
import com.obvilor.entitypetmod.client.perm.Slot2AccessCache;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/**
 * The pet menus, driven as a player drives them: key, click, type, row, and the frame drawn.
 */
class PetScreensTest {
    @TempDir
    static Path gameDir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(gameDir, false, false, "Steve");
        Path skins = gameDir.resolve("resourcepacks/folder/assets/entitypetmod/textures/variants/minecraft/cat");
        Files.createDirectories(skins);
        // Empty content is enough; the list below shows this file by its name.
        Files.write(skins.resolve("red_scarf.png"), new byte[0]);
        try (OutputStream out = Files.newOutputStream(gameDir.resolve("resourcepacks/pack.zip")); ZipOutputStream zip = new ZipOutputStream(out)) {
            // No data is written for either entry. The nested .png is listed by file name alone,
            // and the .txt is not listed at all.
            zip.putNextEntry(new ZipEntry("assets/entitypetmod/textures/variants/minecraft/cat/winter/blue_bow.png"));
            zip.putNextEntry(new ZipEntry("assets/entitypetmod/textures/variants/minecraft/cat/notes.txt"));
        }
    }

    @BeforeEach
    void closeMenus() {
        // Closes whatever a previous test left open.
        game.client().method_1507(null);
    }

    @Test
    void selectPetListsSortedTypesNarrowedBySearch() {
        String frame = screen("key P");
        assertTrue(frame.startsWith("screen \"Select Pet\""));
        // Keeps only rows whose text is a namespace:path id.
        List<String> ids = frame.lines().filter(l -> l.matches("  text \"[a-z]+:[a-z_]+\" at .*")).collect(Collectors.toList());
        assertEquals(13, ids.size());
        // Thirteen ids, sorted: entitypetmod:companion first and minecraft:wolf last.
        assertTrue(ids.get(0).contains("entitypetmod:companion") && ids.get(12).contains("minecraft:wolf"));
        // The first row is highlighted when the screen opens.
        assertTrue(frame.contains("fill 103,58 to 323,76 #55FFFFFF"), "first row selected");

        // Search ignores case: DRAGON finds minecraft:ender_dragon.
        frame = screen("type DRAGON");
        assertTrue(frame.contains("text \"minecraft:ender_dragon\"") && !frame.contains("text \"minecraft:wolf\""));

        // A search that matches nothing leaves Confirm with no choice, so the screen stays open.
        screen("type zzz");
        assertEquals("Select Pet", title(screen("click Confirm")));
        screen("click Close");
        assertNull(game.client().field_1755);
    }

    @Test
    void slotButtonTogglesAndStaysOnSlotOneWhileLocked() {
        assertTrue(screen("key P").contains("\"Editing: Slot 1\""));
        assertTrue(screen("click Editing").contains("\"Editing: Slot 2\""));
        assertTrue(screen("click Editing").contains("\"Editing: Slot 1\""));

        // While slot 2 is locked, the button reads Slot 2 (Locked), and clicking it keeps editing
        // slot 1, so the pig lands in slot 1.
        Slot2AccessCache.setSlot2Allowed(false);
        try {
            assertTrue(screen("key P").contains("\"Slot 2 (Locked)\""));
            screen("click Slot 2");
            run(game, "type pig", "click Confirm");
            assertEquals("minecraft:pig", state(game).getPet(uuid(game), 1));
        } finally {
            // Restored in finally so that a failure here does not lock slot 2 for other tests.
            Slot2AccessCache.setSlot2Allowed(true);
        }
    }

    @Test
    void confirmOpensSkinsFromResourcePacksAndApplySendsTheChoice() {
        run(game, "key P", "type minecraft:cat");
        String frame = screen("click Confirm");
        assertEquals("Pet Variants (Slot 1)", title(frame));
        assertTrue(frame.contains("\"[Skins]\"") && frame.contains("\"Cat\""));
        List<String> rows = frame.lines().filter(l -> l.startsWith("  text \"") && !l.contains("Search")).collect(Collectors.toList());
        // Default comes first, then the skins from both packs by name: the zip's nested blue_bow
        // and the folder's red_scarf.
        assertEquals(List.of("Default", "blue_bow", "red_scarf"), rows.stream().map(l -> l.split("\"")[1]).collect(Collectors.toList()));

        assertEquals("Select Pet", title(screen("click Back")));
        // Row 2 of the Cat tab is the choice that Apply saves as minecraft:red.
        run(game, "type minecraft:cat", "click Confirm", "click Cat", "row 2");
        screen("click Apply");
        assertNull(game.client().field_1755);
        assertEquals("minecraft:red", state(game).getCatVariant(uuid(game), 1));
    }

    @Test
    void variantListAnswerIsListedWithoutAskingAgain() {
        class_2960 cat = new class_2960("minecraft", "cat");
        run(game, "key P", "type minecraft:cat", "click Confirm");
        assertTrue(AllowedVariantsCache.hasResponse(cat));
        // Clearing the cache after the answer and then ticking shows that no second request is
        // sent, since no new answer fills it.
        AllowedVariantsCache.clear();
        run(game, "tick 5");
        assertFalse(AllowedVariantsCache.hasResponse(cat), "no request_variants after the answer");
    }

    @Test
    void eachMobGetsItsOwnTab() {
        assertTrue(variantTabs("axolotl").contains("\"Axolotl\""));
        assertTrue(variantTabs("frog").contains("\"Frog\""));
        assertTrue(variantTabs("fox").contains("\"Fox\""));
        assertTrue(variantTabs("rabbit").contains("\"Rabbit\""));
        assertTrue(variantTabs("parrot").contains("\"Parrot\""));
        String pig = variantTabs("pig");
        // A pig has exactly one centred label at y 58, the single tab.
        assertEquals(1, pig.lines().filter(l -> l.contains("centered \"") && l.contains(",58")).count());
    }

    @Test
    void frogRowDrawsTheFrogItNames() {
        String frame = screen("key P", "type frog", "click Confirm", "click Frog");
        // Row 0 of the Frog tab is labelled Cold (0), and applying it draws the proxy frog as
        // cold.
        assertTrue(frame.contains("text \"Cold (0)\" at 109,88"));
        run(game, "row 0", "click Apply", "");
        assertTrue(String.join("\n", game.lastFrame()).contains("looks {baby=false, variant=minecraft:cold}"));
    }

    @Test
    void rainbowWoolSendsJebWithColourZeroAndAnyOtherColourClearsOnlyThatName() {
        // Row 0 of the Sheep tab is the rainbow wool: it saves the name jeb_ with colour 0.
        run(game, "key P", "type sheep", "click Confirm", "click Sheep", "row 0", "click Apply");
        assertEquals("jeb_", state(game).getPetName(uuid(game), 1));
        assertEquals(0, state(game).getSheepColor(uuid(game), 1));

        // After two clicks, the label reads orange, and Apply saves colour 1 and clears the jeb_
        // name.
        run(game, "key P", "click Settings", "click Appearance", "click Sheep Wool", "click Sheep Wool");
        assertTrue(game.run("screen").contains("  centered \"Sheep Wool: orange\" at 213,94"));
        run(game, "click Apply");
        assertEquals("", state(game).getPetName(uuid(game), 1));
        assertEquals(1, state(game).getSheepColor(uuid(game), 1));

        // A name other than jeb_ must survive both a wool change in Appearance and a pick from the
        // Sheep tab.
        ClientPackets.sendSetPetName(1, "Fluffy");
        run(game, "", "key P", "click Settings", "click Appearance", "click Sheep Wool", "click Apply");
        assertEquals("Fluffy", state(game).getPetName(uuid(game), 1));
        run(game, "key P", "type sheep", "click Confirm", "click Sheep", "row 3", "click Apply");
        assertEquals("Fluffy", state(game).getPetName(uuid(game), 1));
    }

    @Test
    void settingsShowTheCompanionAndApplySendsAllFour() {
        run(game, "key P", "type fox", "click Confirm");
        // Follow mode true shows as Ground on the Settings screen.
        ClientPackets.sendSetFollowMode(1, true);
        String frame = screen("key P", "click Settings");
        assertTrue(frame.contains("\"Follow Mode: Ground\"") && frame.contains("\"Shoulder Side: Left\""));

        // Shoulder, upside-down, age and follow mode are all sent on Apply.
        run(game, "click Shoulder", "click Upside", "click Age", "click Apply");
        assertNull(game.client().field_1755);
        CompanionEntity ce = companion(game, 1);
        assertEquals("right", ce.getShoulderSide());
        assertEquals("ground", ce.getFollowMode());
        assertTrue(ce.isUpsideDown() && ce.isBaby());
        // Upside-down and age are toggled back off for the other tests.
        run(game, "key P", "click Settings", "click Upside", "click Age", "click Apply");
    }

    @Test
    void appearanceShowsAgeAndThePetsOwnLook() {
        run(game, "key P", "type rabbit", "click Confirm");
        String frame = screen("key P", "click Settings", "click Appearance");
        assertEquals("Pet Appearance", title(frame));
        // Rabbit variant 0 is shown, and one click moves it to 1.
        assertTrue(frame.contains("\"Rabbit Variant: Brown (0)\"") && frame.contains("Age works for vanilla PassiveEntity pets."));
        run(game, "click Rabbit", "click Apply");
        assertNull(game.client().field_1755);
        assertEquals(1, companion(game, 1).getRabbitVariant());
    }

    @Test
    void nameScreenShowsTheCurrentNameAndSendsWhatWasTyped() {
        run(game, "key P", "type wolf", "click Confirm");
        ClientPackets.sendSetPetName(1, "Rex");
        String frame = screen("key P", "click Name");
        assertEquals("Pet Name", title(frame));
        assertTrue(frame.contains("text \"Rex\""));
        assertEquals("Select Pet", title(screen("click Back")));

        // A refused name gets only a chat line in reply.
        assertEquals(List.of("[chat] That name is not allowed."), run(game, "click Name", "type Moderator", "click Apply"));
        run(game, "key P", "click Name", "type Fido", "click Apply");
        assertEquals("Fido", companion(game, 1).getPetName());
    }

    @Test
    void dismissSlotSendsClearForTheSlotBeingEdited() {
        // A bee in slot 2 gives the Dismiss Slot button something to clear.
        ClientPackets.sendSetPet(2, new class_2960("minecraft", "bee"));
        run(game, "");
        // Editing switches the screen to slot 2 first, so the dismissal is for slot 2.
        assertEquals(List.of("[chat] Pet slot 2 dismissed."), run(game, "key P", "click Editing", "click Dismiss Slot", ""));
        assertNull(game.client().field_1755);
        assertNull(companion(game, 2));
        assertNull(state(game).getPet(uuid(game), 2));
    }

    private static String variantTabs(String path) {
        // Opens the variant screen directly, with a null parent, for slot 1.
        game.client().method_1507(new VariantSelectScreen(null, new class_2960("minecraft", path), 1));
        return screen("");
    }

    /** Runs the lines, then returns the frame drawn after them. */
    private static String screen(String... lines) {
        run(game, lines);
        return String.join("\n", game.lastFrame());
    }

    private static String title(String frame) {
        // Offset 8 is just past `screen "`; the result is empty when the frame is not a screen.
        return frame.startsWith("screen \"") ? frame.substring(8, frame.indexOf('"', 8)) : "";
    }
}
