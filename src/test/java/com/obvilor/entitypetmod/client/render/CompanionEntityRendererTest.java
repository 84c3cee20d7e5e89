/*
 * Drives CompanionEntityRenderer against one started game. Before the start it writes a ginger cat
 * texture into a resource-pack folder and a variants file that lists ginger for cats. It then
 * builds its own dispatcher, where cats draw through a stub that records the texture in
 * VariantRenderContext and can be made to throw. Most checks send client packets, tick, and read
 * the "mob" line of the last frame, comparing the proxy's place, yaw, age, looks, name and limb
 * speed with the slot-1 companion. The skin test calls the renderer directly.
 */
package com.obvilor.entitypetmod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.variant.VariantRenderContext;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.minecraft.class_922;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class CompanionEntityRendererTest {
    /**
     * Same path as the file written in start, under the skins pack.
     */
    static final class_2960 GINGER = new class_2960("entitypetmod", "textures/variants/minecraft/cat/ginger.png");

    @TempDir static Path gameDir;
    static Game game;
    /** The texture in the render context at each draw of a proxy cat. */
    static final List<class_2960> seen = new ArrayList<>();
    /**
     * Set by the skin test to make the stub throw, so it can check the pop after a failed draw.
     */
    static boolean drawThrows;
    static CompanionEntityRenderer renderer;

    @BeforeAll
    static void start() throws IOException {
        Path texture = gameDir.resolve("resourcepacks/skins/assets/entitypetmod/" + GINGER.method_12832());
        Files.createDirectories(texture.getParent());
        Files.writeString(texture, "png");
        Files.createDirectories(gameDir.resolve("config/entitypetmod"));
        Files.writeString(gameDir.resolve("config/entitypetmod/entitypetmod-variants.json"), "{\"variants\": {\"minecraft:cat\": [\"ginger\"]}}");
        game = Game.start(gameDir, false, false, "Steve");

        class_898 dispatcher = new class_898();
        // Only cats are bound in this dispatcher, so only the cat draws through the stub.
        dispatcher.add(class_7923.field_41177.method_10223(new class_2960("minecraft", "cat")), (class_5617<class_1309>) context -> new class_922<>(context) {
            @Override
            public void method_3936(class_1309 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
                seen.add(VariantRenderContext.get());
                if (drawThrows) throw new IllegalStateException("draw failed");
            }
        });
        renderer = new CompanionEntityRenderer(new class_5617.class_5618(dispatcher));
    }

    @Test
    void nameIsJebForRainbowSheepThenDinnerboneThenThePetNameAndNoneWhenBlank() {
        CompanionEntity companion = pet("minecraft:sheep");
        companion.setPetName("Rex");
        // Colour -1 is the rainbow case; with upside-down also on, jeb_ still wins over both
        // Dinnerbone and the pet name.
        companion.setSheepColor(-1);
        companion.setUpsideDown(true);
        assertTrue(shown().contains("name \"jeb_\""));
        companion.setSheepColor(4);
        assertTrue(shown().contains("name \"Dinnerbone\""));
        companion.setUpsideDown(false);
        assertTrue(shown().contains("name \"Rex\""));
        // A name of only spaces counts as blank, so no name part is drawn.
        companion.setPetName("   ");
        assertFalse(shown().contains(" name "));

        companion = pet("minecraft:cat");
        // On a cat, colour -1 does not give jeb_, and the pet name shows.
        companion.setSheepColor(-1);
        companion.setPetName("Rex");
        assertTrue(shown().contains("name \"Rex\""));
    }

    @Test
    void proxyTakesTheCompanionsPlaceAgeAndLooksAndBeesParrotsAndDragonsHoverWithTheDragonTurned() {
        // An unknown cat variant id falls back to tabby.
        assertLooks("minecraft:cat", () -> ClientPackets.sendSetCatVariant(1, "minecraft:unknown"), "variant=minecraft:tabby");
        assertLooks("minecraft:cat", () -> ClientPackets.sendSetCatVariant(1, "minecraft:siamese"), "variant=minecraft:siamese");
        assertLooks("minecraft:axolotl", () -> ClientPackets.sendSetAxolotlVariant(1, 3), "variant=3");
        // Frog variant keys sorted by id: cold, temperate, warm.
        assertLooks("minecraft:frog", () -> ClientPackets.sendSetFrogVariant(1, 1), "variant=minecraft:temperate");
        assertLooks("minecraft:fox", () -> ClientPackets.sendSetFoxSnow(1, true), "type=SNOW");
        assertLooks("minecraft:rabbit", () -> ClientPackets.sendSetRabbitVariant(1, 4), "variant=4");
        assertLooks("minecraft:parrot", () -> ClientPackets.sendSetParrotVariant(1, 2), "variant=2");
        assertLooks("minecraft:sheep", () -> ClientPackets.sendSetSheepColor(1, 5), "color=lime");
        assertLooks("minecraft:bee", () -> ClientPackets.sendSetBaby(1, true), "baby=true");
        assertLooks("minecraft:ender_dragon", () -> ClientPackets.sendSetBaby(1, false), "baby=false");
    }

    @Test
    void limbSpeedEasesTowardTheWalkAndBackToZeroWithACutOff() {
        pet("minecraft:cat");
        ClientPackets.sendSetFollowMode(1, true);
        game.run("tick 3");
        CompanionEntity companion = companion();
        float expected = limbs(mobLine());
        // Moves the player four blocks along x; with follow mode on, the companion walks after the
        // player and then stops.
        String walk = "move " + (game.player().method_23317() + 4) + " 64 0.5";
        for (int i = 0; i < 60; i++) {
            double x = companion.method_23317(), z = companion.method_23321();
            game.run(i == 0 ? walk : "tick");
            double dx = companion.method_23317() - x, dz = companion.method_23321() - z;
            // Target is the horizontal distance moved this tick times 25, capped at 1.25. It is 0
            // when the squared step is below 0.00000225, that is, a step under 0.0015. A 0.04 step
            // gives 1.0, and a 0.06 step gives 1.5, capped to 1.25.
            float target = dx * dx + dz * dz >= 0.00000225 ? Math.min((float) Math.sqrt(dx * dx + dz * dz) * 25.0f, 1.25f) : 0.0f;
            // Each tick closes 35% of the gap: from 0 toward 1.0, the first tick gives 0.35 and
            // the next 0.5775.
            expected += 0.35f * (target - expected);
            // Snaps to 0 below 0.02; for example, 0.025 easing toward 0 becomes 0.01625 and is
            // cut.
            if (expected < 0.02f) expected = 0.0f;
            assertEquals(expected, limbs(mobLine()), 0.001f, "tick " + i);
        }
        // Easing alone never reaches 0: the cut-off did.
        assertEquals(0.0f, expected);
    }

    @Test
    void skinTextureIsPushedOnlyForTheProxyDrawAndPoppedAfterEvenWhenTheDrawThrows() {
        pet("minecraft:cat");
        // Ginger is the variant listed in the variants file and backed by the texture written in
        // start.
        ClientPackets.sendSetVariant(1, "ginger");
        game.run("tick 2");
        seen.clear();
        draw();
        drawThrows = true;
        // The stub records ginger before throwing, so this draw adds the second entry.
        assertThrows(IllegalStateException.class, CompanionEntityRendererTest::draw);
        drawThrows = false;
        // Empty after the throw, so the pushed texture was popped anyway.
        assertNull(VariantRenderContext.get());

        // A variant without a texture pushes nothing and pops nothing.
        class_2960 outer = new class_2960("test", "outer.png");
        // Tux has no texture file, so the stub sees the outer texture and it is still on top
        // afterwards.
        companion().setVariantId("tux");
        VariantRenderContext.push(outer);
        draw();
        assertEquals(outer, VariantRenderContext.get());
        VariantRenderContext.pop();
        // Three draws: two with ginger and one with the outer texture.
        assertEquals(List.of(GINGER, GINGER, outer), seen);
    }

    private static void draw() {
        // The stub ignores the consumers, so null is passed for them.
        renderer.method_3936(companion(), 0.0f, 1.0f, new class_4587(), null, 0xF000F0);
    }

    private static void assertLooks(String type, Runnable send, String looks) {
        // The pet type is set first so the following packet applies to the new type.
        ClientPackets.sendSetPet(1, class_2960.method_12829(type));
        send.run();
        String mob = shown();
        CompanionEntity companion = companion();
        // The dragon proxy faces 180 degrees away from the companion; every other type uses the
        // companion's yaw.
        float yaw = companion.method_36454() + (type.equals("minecraft:ender_dragon") ? 180.0f : 0.0f);
        assertTrue(mob.startsWith(place(type, companion, yaw)) && mob.contains(looks), mob);
        // Bees, parrots and the dragon are expected in the air; every other type on the ground.
        String ground = type.matches("minecraft:(bee|parrot|ender_dragon)") ? " in air #" : " on ground #";
        assertTrue(mob.contains(" age " + companion.field_6012 + ground), mob);
    }

    private static CompanionEntity companion() {
        return CompanionEntity.getOrCreateFor(game.player(), 1);
    }

    private static CompanionEntity pet(String type) {
        ClientPackets.sendSetPet(1, class_2960.method_12829(type));
        shown();
        return companion();
    }

    /** A new proxy is made in a frame and synced in the next tick. */
    private static String shown() {
        game.tick();
        game.tick();
        return mobLine();
    }

    private static String mobLine() {
        // Takes the first trimmed line that starts with "mob "; orElseThrow fails the test when
        // the frame has none.
        return game.lastFrame().stream().map(String::trim).filter(l -> l.startsWith("mob ")).findFirst().orElseThrow();
    }

    private static String place(String type, CompanionEntity companion, float yaw) {
        // Locale.ROOT keeps a dot as the decimal mark whatever the default locale is, matching the
        // frame text.
        return String.format(Locale.ROOT, "mob %s at (%.2f, %.2f, %.2f) yaw %.1f ", type,
                companion.method_23317(), companion.method_23318(), companion.method_23321(), yaw);
    }

    private static float limbs(String mob) {
        // Expects text on both sides of " limbs N "; without a match, the whole line reaches
        // parseFloat and throws.
        return Float.parseFloat(mob.replaceAll(".* limbs ([0-9.]+) .*", "$1"));
    }
}
