/*
 * Validates proposed pet names against rules kept in a JSON file under the Fabric config
 * directory, and creates that file with defaults when it is missing. The rules load lazily on the
 * first validate call, or explicitly through reload. Reload reads the config and then compiles its
 * regexes into ALLOWED_PATTERN and COMPILED_BANS. Validate then checks the trimmed name for
 * length, for a full match of the allowed pattern, and for any case-insensitive banned substring,
 * in that order. Broken files or patterns fall back to the built-in defaults instead of throwing.
 */
package com.obvilor.entitypetmod.name;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads a config + applies allowed/banned name rules for pet naming.
 * Config path: config/entitypetmod/pet-names.json
 */
public final class PetNamePolicy {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("entitypetmod")
            .resolve("pet-names.json");

    /**
     * Null until the first load, which is how ensureLoaded decides whether to read the file.
     */
    private static Config CONFIG;
    private static List<Pattern> COMPILED_BANS = List.of();
    private static Pattern ALLOWED_PATTERN = Pattern.compile("^[a-zA-Z0-9 _+\\-]+$");

    private PetNamePolicy() {}

    public static synchronized void ensureLoaded() {
        if (CONFIG == null) {
            reload();
        }
    }

    /**
     * compileRegex reads CONFIG, so it must run after loadOrCreate.
     */
    public static synchronized void reload() {
        loadOrCreate();
        compileRegex();
    }

    /**
     * Returns null if OK, otherwise a user-facing error string.
     */
    public static String validate(String input) {
        ensureLoaded();

        if (input == null) input = "";
        String name = input.trim();
        // Null and whitespace-only input also end up here and are accepted.
        if (name.isEmpty()) {
            // empty = reset to default
            return null;
        }

        // A non-positive maxLength falls back to 20.
        int maxLen = (CONFIG.maxLength <= 0) ? 20 : CONFIG.maxLength;
        if (name.length() > maxLen) {
            return "Name is too long (max " + maxLen + " characters).";
        }

        // matches() requires the whole name to fit the pattern, while the ban checks below use
        // find() and so reject on any matching substring.
        if (!ALLOWED_PATTERN.matcher(name).matches()) {
            return "Name contains invalid characters.";
        }

        // Example: "  Admin123 " trims to "Admin123", which is 8 characters and within 20, and
        // fully matches the allowed pattern. The ban pattern admin then finds it, ignoring case,
        // so the name is rejected.
        for (Pattern p : COMPILED_BANS) {
            if (p.matcher(name).find()) {
                return "That name is not allowed.";
            }
        }

        return null;
    }

    private static void loadOrCreate() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (!Files.exists(CONFIG_PATH)) {
                CONFIG = Config.defaultConfig();
                save();
                return;
            }

            try (Reader r = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                CONFIG = GSON.fromJson(r, Config.class);
                // Gson returns null for an empty file, which is treated like a missing one except
                // that no file is rewritten.
                if (CONFIG == null) CONFIG = Config.defaultConfig();
            }

            // Ensure defaults for missing fields
            if (CONFIG.allowedRegex == null || CONFIG.allowedRegex.isBlank()) {
                CONFIG.allowedRegex = Config.defaultConfig().allowedRegex;
            }
            if (CONFIG.bannedRegex == null) {
                // The defaults are copied into an ArrayList because the default list is immutable.
                CONFIG.bannedRegex = new ArrayList<>(Config.defaultConfig().bannedRegex);
            }
            if (CONFIG.maxLength <= 0) {
                CONFIG.maxLength = 20;
            }

        } catch (IOException | JsonSyntaxException e) {
            // Any read or parse error drops all of the file's settings for this load and uses the
            // defaults, and the file itself is not overwritten.
            e.printStackTrace();
            // Fail safe
            CONFIG = Config.defaultConfig();
        }
    }

    private static void save() {
        try (Writer w = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
            GSON.toJson(CONFIG, w);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void compileRegex() {
        try {
            ALLOWED_PATTERN = Pattern.compile(CONFIG.allowedRegex);
        } catch (PatternSyntaxException e) {
            // If config is broken, fall back to default.
            System.err.println("[EntityPetMod] Invalid allowedRegex in pet-names.json; using default.");
            ALLOWED_PATTERN = Pattern.compile(Config.defaultConfig().allowedRegex);
        }

        List<Pattern> out = new ArrayList<>();
        for (String raw : CONFIG.bannedRegex) {
            if (raw == null || raw.isBlank()) continue;
            try {
                // Bans are compiled case-insensitive, and blank or invalid entries are skipped
                // with a message so the remaining bans still apply.
                out.add(Pattern.compile(raw, Pattern.CASE_INSENSITIVE));
            } catch (PatternSyntaxException e) {
                System.err.println("[EntityPetMod] Invalid pet-name bannedRegex: " + raw);
            }
        }
        // The new list replaces the old one in a single assignment instead of being filled in
        // place.
        COMPILED_BANS = out;
    }

    private static final class Config {
        /**
         * Gson fills these fields by name from the JSON, so a missing maxLength stays 0 and is
         * later replaced by 20.
         */
        int maxLength;
        String allowedRegex;
        List<String> bannedRegex;

        static Config defaultConfig() {
            Config c = new Config();
            c.maxLength = 20;
            c.allowedRegex = "^[a-zA-Z0-9 _+\\-]+$";
            c.bannedRegex = List.of(
                    "admin",
                    "moderator",
                    "staff",
                    "owner",

                    // sample default swear filter (case-insensitive)
                    "fuck",
                    "shit",
                    "nigger"
            );
            return c;
        }
    }
}
