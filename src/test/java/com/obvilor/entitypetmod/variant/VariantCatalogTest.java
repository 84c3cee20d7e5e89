/*
 * Checks how the variant catalog is built from the config file and from a zipped pack named in
 * that file, by driving a whole game through server starts and /entitypetmod reload commands. All
 * tests share one game, one temporary game directory and one config path, set up once in
 * startTwice. Each test writes its own config with writeConfig, pointing at a fresh zip built by
 * zip, before it reloads. Results are read back from VariantCatalog and from the rewritten file
 * through savedConfig and savedVariants.
 */
package com.obvilor.entitypetmod.variant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedVariantsCache;
import com.obvilor.entitypetmod.data.PetDataState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class VariantCatalogTest {
    private static final String PREFIX = "assets/entitypetmod/textures/variants/";
    private static final class_2960 CAT = new class_2960("minecraft", "cat");
    private static final class_2960 PIG = new class_2960("minecraft", "pig");
    private static final class_2960 FOX = new class_2960("minecraft", "fox");

    /**
     * Static, so one temporary directory lives for the whole class, as the game booted once in
     * startTwice needs it.
     */
    @TempDir
    static Path gameDir;
    static Path config;
    static Game game;
    static String firstStartFile;
    static Set<String> foxAfterLaterStart;

    @BeforeAll
    static void startTwice() throws IOException {
        game = Game.boot(gameDir, false, false, "Steve");
        game.createServer();
        game.startServer();
        config = gameDir.resolve("config/entitypetmod/entitypetmod-variants.json");
        // The first start found no config and wrote its defaults, kept here for the first test.
        firstStartFile = Files.readString(config);
        // Scanning on, a pack holding one fox skin, and lastScanEpochSeconds 0, so the second
        // start scans at once.
        writeConfig(zip("start.zip", PREFIX + "minecraft/fox/arctic.png"), 0, "{}");
        game.startServer();
        // Captured right after the second start, before any reload.
        foxAfterLaterStart = VariantCatalog.getVariantsFor(FOX);
        game.join();
    }

    @Test
    void firstStartWritesScanningOffAndALaterStartScansThePack() {
        JsonObject first = JsonParser.parseString(firstStartFile).getAsJsonObject();
        assertFalse(first.get("autoScanServerPack").getAsBoolean());
        assertEquals("{}", first.get("variants").toString());
        assertEquals(Set.of("arctic"), foxAfterLaterStart);
    }

    @Test
    void reloadScansThePackAndTheClientIsOfferedAndGrantedTheNewSkin() throws IOException {
        // Before any reload no pack offers galaxy, so choosing it is answered with the
        // unknown-variant chat line.
        ClientPackets.sendSetPet(1, CAT);
        ClientPackets.sendSetVariant(1, "galaxy");
        assertEquals(List.of("[chat] Unknown variant: galaxy"), game.run(""));

        // lastScan 0 lets the reload scan straight away.
        writeConfig(zip("job.zip", PREFIX + "minecraft/cat/galaxy.png"), 0, "{}");
        assertEquals(List.of("[EntityPetMod] Reloaded name policy + variants catalog."), game.run("/entitypetmod reload"));
        // The allowed list is asked for only after the reload, and read from the client cache once
        // the game has run again.
        ClientPackets.requestAllowedVariants(1, CAT);
        game.run("");
        assertEquals(Set.of("galaxy"), AllowedVariantsCache.getAllowed(CAT));

        ClientPackets.sendSetVariant(1, "galaxy");
        // No chat output now, and the choice is stored under the player's UUID string and the same
        // 1 passed to sendSetVariant.
        assertEquals(List.of(), game.run(""));
        assertEquals("galaxy", PetDataState.get(game.server()).getVariant(game.player().method_5845(), 1));
    }

    @Test
    void scanReadsOnlyPngEntriesWithNamespaceMobAndNameAndSkipsInvalidIds() throws IOException {
        // Only two entries count: the backslash path gives pig/mud, and cat/spring/red gives red
        // under cat. pig.png has no mob folder, notes.txt is not a PNG, Bad Namespace is not a
        // valid id, and the last path is under another mod's folder.
        writeConfig(zip("entries.zip",
                PREFIX.replace('/', '\\') + "minecraft\\pig\\mud.png",
                PREFIX + "minecraft/cat/spring/red.png",
                PREFIX + "minecraft/pig.png",
                PREFIX + "minecraft/pig/notes.txt",
                PREFIX + "Bad Namespace/pig/spotted.png",
                "assets/other/textures/variants/minecraft/pig/pink.png"), 0, "{}");
        game.run("/entitypetmod reload");

        // Compared as text, so key order and list order are checked too.
        assertEquals("{\"minecraft:cat\":[\"red\"],\"minecraft:pig\":[\"mud\"]}", savedVariants().toString());
    }

    @Test
    void fileIsReadDroppingBadIdsBlankNamesAndEmptyListsAndScanIsAddedAsUnion() throws IOException {
        // The file side gives bad id!, two blank names and an empty pig list, all of which are
        // dropped. The scan adds red, and old again, which appears only once.
        writeConfig(zip("union.zip", PREFIX + "minecraft/cat/red.png", PREFIX + "minecraft/cat/old.png"), 0,
                "{\"bad id!\": [\"x\"], \"minecraft:cat\": [\"old\", \"tabby\", \" \", \"\"], \"minecraft:pig\": []}");
        game.run("/entitypetmod reload");

        // Lists come out sorted, and the pig key is gone because its list is empty.
        assertEquals("{\"minecraft:cat\":[\"old\",\"red\",\"tabby\"]}", savedVariants().toString());
        assertEquals(Set.of("old", "red", "tabby"), VariantCatalog.getVariantsFor(CAT));
    }

    @Test
    void scanRunsAtMostOnceAMinuteAndAFailedDownloadChangesNothing() throws IOException {
        String url = zip("limit.zip", PREFIX + "minecraft/pig/mud.png");
        writeConfig(url, 0, "{}");
        game.run("/entitypetmod reload");
        // The first reload scans and stamps the current time.
        long scannedAt = savedConfig().get("lastScanEpochSeconds").getAsLong();
        assertTrue(Instant.now().getEpochSecond() - scannedAt < 5);

        // Rewriting the same zip keeps the URL, and the config stays as the reload saved it, so
        // the next reload sees a scan from seconds ago.
        zip("limit.zip", PREFIX + "minecraft/pig/spotted.png");
        game.run("/entitypetmod reload");
        // mud stays and spotted is not added, so that reload did not scan, and the stamp is
        // unchanged.
        assertEquals(Set.of("mud"), VariantCatalog.getVariantsFor(PIG));
        assertEquals(scannedAt, savedConfig().get("lastScanEpochSeconds").getAsLong());

        // lastScan 0 makes a scan due again, but the URL names a file that does not exist.
        writeConfig(gameDir.resolve("missing.zip").toUri().toString(), 0, "{\"minecraft:pig\": [\"mud\"]}");
        String before = Files.readString(config);
        game.run("/entitypetmod reload");
        // The file is left byte for byte as written, and the catalog keeps the listed mud.
        assertEquals(before, Files.readString(config));
        assertEquals(Set.of("mud"), VariantCatalog.getVariantsFor(PIG));
    }

    @Test
    void malformedFileFallsBackToDefaultsAndIsNotRewritten() throws IOException {
        writeConfig(zip("malformed.zip", PREFIX + "minecraft/cat/red.png"), 0, "{\"minecraft:cat\": [\"tabby\"]}");
        // This reload rewrites the file in the catalog's own layout, which the replace below
        // relies on.
        game.run("/entitypetmod reload");
        // Swapping the variants object's opening brace for a bracket leaves the JSON unbalanced.
        String malformed = Files.readString(config).replace("variants\": {", "variants\": [");
        Files.writeString(config, malformed);
        game.run("/entitypetmod reload");

        // Both the listed tabby and the scanned red are gone, and the broken file is kept as
        // written.
        assertEquals(Set.of(), VariantCatalog.getVariantsFor(CAT));
        assertEquals(malformed, Files.readString(config));
    }

    /**
     * Built by joining strings, so url and variants must already be valid JSON pieces; url is the
     * file URI from zip.
     */
    private static void writeConfig(String url, long lastScan, String variants) throws IOException {
        Files.writeString(config, "{\"autoScanServerPack\": true, \"serverPackUrl\": \"" + url
                + "\", \"lastScanEpochSeconds\": " + lastScan + ", \"variants\": " + variants + "}");
    }

    private static String zip(String name, String... entries) throws IOException {
        Path zip = gameDir.resolve(name);
        // Files.newOutputStream truncates an existing file, so calling zip again with the same
        // name replaces the pack behind the same URL.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry holds one byte; only the entry names differ between tests.
                out.write(1);
                out.closeEntry();
            }
        }
        return zip.toUri().toString();
    }

    /**
     * Parses the file anew on each call, so it sees the latest write.
     */
    private static JsonObject savedConfig() throws IOException {
        return JsonParser.parseString(Files.readString(config)).getAsJsonObject();
    }

    private static JsonObject savedVariants() throws IOException {
        return savedConfig().getAsJsonObject("variants");
    }
}
