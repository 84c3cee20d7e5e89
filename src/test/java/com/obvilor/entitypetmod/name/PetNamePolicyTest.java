/*
 * Writes pet-names.json by hand, calls PetNamePolicy.reload, and checks the message that validate
 * returns; null means the name passes. All tests share one file in one temporary game directory.
 * Each test rewrites or deletes the file before reloading, so the order of the tests does not
 * matter.
 */
package com.obvilor.entitypetmod.name;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * config/entitypetmod/pet-names.json handling. The config path is fixed when the class loads, so
 * the loader's game directory is set first.
 */
class PetNamePolicyTest {
    @TempDir
    static Path gameDir;
    static Path file;

    @BeforeAll
    static void loader() {
        FabricLoader.init(gameDir);
        file = gameDir.resolve("config/entitypetmod/pet-names.json");
    }

    @Test
    void missingFileIsWrittenWithTheDefaultRules() throws Exception {
        // With the file gone, reload writes a new one and applies the default rules.
        Files.deleteIfExists(file);
        PetNamePolicy.reload();
        assertTrue(Files.exists(file));
        assertEquals("That name is not allowed.", PetNamePolicy.validate("xXOwnerXx"));
        assertEquals("Name contains invalid characters.", PetNamePolicy.validate("Rex!"));
        // A name made only of spaces is not rejected by validate.
        assertNull(PetNamePolicy.validate("  "));
        assertNull(PetNamePolicy.validate("Rex the 2nd"));
    }

    @Test
    void emptyOrBrokenFileFallsBackToDefaultsAndIsNotRewritten() throws Exception {
        write("");
        // An empty file keeps the default limit of 20, so 21 characters fail.
        assertEquals("Name is too long (max 20 characters).", PetNamePolicy.validate("x".repeat(21)));

        write("{ not json");
        assertEquals("That name is not allowed.", PetNamePolicy.validate("staff"));
        // The unparsable text stays on disk as written and is not replaced by the defaults.
        assertEquals("{ not json", Files.readString(file));
    }

    @Test
    void brokenPatternsFallBackOneByOne() throws Exception {
        // A limit of 0, an unclosed class, an unclosed group and an empty pattern are all
        // unusable, next to one good pattern, bob.
        write("{\"maxLength\": 0, \"allowedRegex\": \"[\", \"bannedRegex\": [\"(\", \"bob\", \"\"]}");
        assertEquals("Name contains invalid characters.", PetNamePolicy.validate("Rex!"));
        // Only bob survives from the list, and it matches regardless of case. The limit and the
        // allowed characters fall back to their defaults, but the default bans do not come back,
        // so admin passes.
        assertEquals("That name is not allowed.", PetNamePolicy.validate("BigBOBby"));
        assertNull(PetNamePolicy.validate("admin"));
        assertEquals("Name is too long (max 20 characters).", PetNamePolicy.validate("x".repeat(21)));
    }

    @Test
    void missingFieldsGetDefaultsButAnEmptyBanListBansNothing() throws Exception {
        // A missing bannedRegex key brings back the default bans, while an explicit empty list
        // below bans nothing.
        write("{\"maxLength\": 5}");
        assertEquals("That name is not allowed.", PetNamePolicy.validate("admin"));
        write("{\"bannedRegex\": []}");
        assertNull(PetNamePolicy.validate("admin"));
    }

    private static void write(String json) throws Exception {
        // Creates the folder in case it was deleted, then reloads, so the policy always reflects
        // the file just written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        PetNamePolicy.reload();
    }
}
