/*
 * Checks how entitypetmod-client.json is created on first start, merged on later loads, and
 * sanitised. One game is started for the whole class. Its first-written file is kept, and a cat is
 * set in slot 1 so that frames contain a proxy cat whose drawn scale can be read. load overwrites
 * the file and reloads it as a later start would. drawnScale ticks once and pulls the cat's scale
 * from the frame.
 */
package com.obvilor.entitypetmod.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.obvilor.entitypetmod.client.network.ClientPackets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class EntityPetModClientConfigTest {
    @TempDir static Path gameDir;
    static Game game;
    static Path file;
    static String firstStart;

    @BeforeAll
    static void start() throws IOException {
        game = Game.start(gameDir, false, false, "Steve");
        file = gameDir.resolve("config/entitypetmod/entitypetmod-client.json");
        // Read before any test overwrites the file, so it holds what the first start wrote.
        firstStart = Files.readString(file);
        ClientPackets.sendSetPet(1, new class_2960("minecraft", "cat"));
        game.run("tick 2");
    }

    @Test
    void firstStartWritesEveryEntityAtOneLaterStartsKeepValuesAndAddMissingIds() throws IOException {
        Map<String, Float> expected = new TreeMap<>();
        // Every id in the registry class_7923.field_41177 is expected in the file at 1.0.
        class_7923.field_41177.method_10235().forEach(id -> expected.put(id.toString(), 1.0f));
        assertEquals(expected, scales(firstStart));

        // Only two ids are given; reloading must keep them and add back every missing id at 1.0.
        load("{\"entityScale\": {\"minecraft:cat\": 2.5, \"minecraft:pig\": 0.5}}");
        expected.put("minecraft:cat", 2.5f);
        expected.put("minecraft:pig", 0.5f);
        assertEquals(expected, scales(Files.readString(file)));
        assertEquals("0.625", drawnScale());
    }

    @Test
    void brokenOrEmptyFilesFallBackToDefaultsAndValuesAreSanitisedAndClamped() throws IOException {
        // A truncated object and an empty file must both give the defaults: global 1.0, min 0.05,
        // max 6.0, with the cat refilled at 1.0.
        for (String broken : new String[] {"{ \"minScale\": 0.5, broken", ""}) {
            assertEquals("1.0 0.05 6.0 1.0", load(broken) + " " + EntityPetModClientConfig.get().entityScale.get("minecraft:cat"));
        }
        // Expected result: global 10 comes back as 6.0, min 0.001 as 0.05, and a max of 0.02 as
        // 6.0.
        assertEquals("6.0 0.05 6.0", load("{\"globalScale\": 10, \"minScale\": 0.001, \"maxScale\": 0.02, "
                + "\"entityScale\": {\"minecraft:cat\": null, \"minecraft:pig\": 9, \"minecraft:wolf\": NaN}}"));
        Map<String, Float> scales = EntityPetModClientConfig.get().entityScale;
        // A null or NaN entry resets to 1.0, and pig 9 is held at the 6.0 maximum.
        assertEquals("1.0 6.0 1.0", scales.get("minecraft:cat") + " " + scales.get("minecraft:pig") + " " + scales.get("minecraft:wolf"));

        load("{\"minScale\": 0.4, \"maxScale\": 2, \"entityScale\": {\"minecraft:cat\": 4}}");
        assertEquals("0.500", drawnScale());
        // The live map is changed without a reload, and the next frame draws 0.100 even though the
        // loaded minScale is 0.4.
        EntityPetModClientConfig.get().entityScale.put("minecraft:cat", 0.1f);
        assertEquals("0.100", drawnScale());
        // The cat gets no entry here and autoPopulateEntities is off, so globalScale 1.5 is the
        // only value the file gives for it.
        load("{\"globalScale\": 1.5, \"autoPopulateEntities\": false, \"entityScale\": {}}");
        assertEquals("0.375", drawnScale());
    }

    /** Writes the file and loads it as a later start does; returns global, min and max scale. */
    private static String load(String json) throws IOException {
        Files.writeString(file, json);
        EntityPetModClientConfig.loadOrCreate();
        EntityPetModClientConfig.Config cfg = EntityPetModClientConfig.get();
        return cfg.globalScale + " " + cfg.minScale + " " + cfg.maxScale;
    }

    private static String drawnScale() {
        game.tick();
        // (?s) lets .* cross the joined lines, and the group keeps the digits after " scale " on
        // the cat's mob line. If nothing matches, the whole frame is returned unchanged and the
        // assertion fails.
        return String.join("\n", game.lastFrame()).replaceAll("(?s).* mob minecraft:cat .* scale ([0-9.]+) .*", "$1");
    }

    private static Map<String, Float> scales(String json) {
        Map<String, Float> out = new TreeMap<>();
        // Only the entityScale object is read, so whole id-to-scale maps are compared in a fixed
        // TreeMap order.
        JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("entityScale").entrySet()
                .forEach(e -> out.put(e.getKey(), e.getValue().getAsFloat()));
        return out;
    }
}
