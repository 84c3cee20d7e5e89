/*
 * Keeps a static map from entity id to sorted variant names, loaded from and saved to a
 * pretty-printed JSON file under the Fabric config directory. init loads the file, or writes a
 * default one, and then, if auto-scan is on with a non-blank URL and at least 60 seconds have
 * passed since the stored scan time, downloads a zip from that URL. It collects variant names from
 * PNG entry paths, merges them in, and saves the file with the new scan time. Lookups read the
 * same map that each init reloads.
 */
package com.obvilor.entitypetmod.variant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VariantCatalog {
  private static final Logger LOGGER = LoggerFactory.getLogger("EntityPetMod");
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("entitypetmod");
  private static final Path CONFIG_PATH = CONFIG_DIR.resolve("entitypetmod-variants.json");

  /**
   * Values are TreeSets, so names stay sorted and free of duplicates; loadOrCreate stores only
   * non-empty sets.
   */
  private static final Map<class_2960, SortedSet<String>> VARIANTS = new HashMap<>();

  private static boolean autoScanServerPack = false;
  private static String serverPackUrl = "";
  private static long lastScanEpochSeconds = 0L;
  /**
   * Whole seconds are compared: with lastScanEpochSeconds at 1000, a start at 1059 skips the scan
   * and one at 1060 runs it.
   */
  private static final long MIN_SECONDS_BETWEEN_SCANS = 60L;

  private VariantCatalog() {}

  public static void init(MinecraftServer server) {
    loadOrCreate();

    if (autoScanServerPack && serverPackUrl != null && !serverPackUrl.isBlank()) {
      long now = Instant.now().getEpochSecond();
      // The last scan time comes from the file, so the throttle holds across restarts. It is
      // updated only after a scan and merge succeed, so a failed scan is tried again on the next
      // start.
      if (now - lastScanEpochSeconds >= MIN_SECONDS_BETWEEN_SCANS) {
        try {
          Map<class_2960, SortedSet<String>> scanned = scanZipFromUrl(serverPackUrl);
          // merge only adds, so a scan never removes variants already listed in the file.
          merge(scanned);
          lastScanEpochSeconds = now;
          save();
        } catch (Exception e) {
          LOGGER.warn("[EntityPetMod] Variant pack scan failed: {}", e.getMessage());
        }
      }
    }
  }

  public static SortedSet<String> getVariantsFor(class_2960 entityId) {
    SortedSet<String> set = VARIANTS.get(entityId);
    // A fresh copy is returned, empty for unknown ids, so callers can change it without touching
    // the catalog.
    return set == null ? new TreeSet<>() : new TreeSet<>(set);
  }

  public static boolean isKnownVariant(class_2960 entityId, String variantId) {
    // A null or blank id is accepted for any entity, even one with no entry.
    if (variantId == null || variantId.isBlank()) return true;
    SortedSet<String> set = VARIANTS.get(entityId);
    return set != null && set.contains(variantId);
  }

  private static void loadOrCreate() {
    try {
      Files.createDirectories(CONFIG_DIR);
    } catch (Exception ignored) {}

    // With no file, the defaults are written out: auto-scan off, an empty URL and no variants, so
    // init skips the scan.
    if (!Files.exists(CONFIG_PATH)) {
      autoScanServerPack = false;
      serverPackUrl = "";
      lastScanEpochSeconds = 0L;
      VARIANTS.clear();
      save();
      return;
    }

    try (BufferedReader br = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
      Type type = new TypeToken<Map<String, Object>>() {}.getType();
      Map<String, Object> root = GSON.fromJson(br, type);
      // Gson returns null for an empty file; treating that as an empty map yields the defaults.
      if (root == null) root = new HashMap<>();

      autoScanServerPack = getBool(root, "autoScanServerPack", false);
      serverPackUrl = getStr(root, "serverPackUrl", "");
      // Gson reads untyped JSON numbers as Double, so 1000 arrives as 1000.0 and the cast brings
      // it back to 1000.
      lastScanEpochSeconds = (long) getDouble(root, "lastScanEpochSeconds", 0.0);

      VARIANTS.clear();

      Object variantsObj = root.get("variants");
      if (variantsObj instanceof Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
          if (!(e.getKey() instanceof String key)) continue;
          class_2960 id = class_2960.method_12829(key);
          // Keys for which method_12829 returns null are skipped, as are non-string keys.
          if (id == null) continue;

          SortedSet<String> set = new TreeSet<>();
          Object listObj = e.getValue();
          if (listObj instanceof List<?> list) {
            for (Object o : list) {
              if (o instanceof String s && !s.isBlank()) set.add(s);
            }
          }
          // An entity with no non-blank string variants is dropped, not stored with an empty set.
          if (!set.isEmpty()) VARIANTS.put(id, set);
        }
      }
    } catch (Exception e) {
      // Any read or parse failure resets everything to defaults, but the file is not rewritten
      // here and stays as it is on disk.
      autoScanServerPack = false;
      serverPackUrl = "";
      lastScanEpochSeconds = 0L;
      VARIANTS.clear();
    }
  }

  private static void save() {
    try {
      Files.createDirectories(CONFIG_DIR);

      Map<String, Object> root = new LinkedHashMap<>();
      root.put("autoScanServerPack", autoScanServerPack);
      root.put("serverPackUrl", serverPackUrl);
      root.put("lastScanEpochSeconds", lastScanEpochSeconds);

      // A TreeMap sorts entity keys by their string form, so the entries in the written file
      // follow a fixed order.
      Map<String, List<String>> out = new TreeMap<>();
      for (Map.Entry<class_2960, SortedSet<String>> entry : VARIANTS.entrySet()) {
        out.put(entry.getKey().toString(), new ArrayList<>(entry.getValue()));
      }
      root.put("variants", out);

      // The whole file is replaced. Any exception is swallowed, so a failed save leaves memory and
      // disk out of step with no log entry.
      try (BufferedWriter bw = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
        GSON.toJson(root, bw);
      }
    } catch (Exception ignored) {}
  }

  private static void merge(Map<class_2960, SortedSet<String>> scanned) {
    for (Map.Entry<class_2960, SortedSet<String>> entry : scanned.entrySet()) {
      SortedSet<String> set = VARIANTS.computeIfAbsent(entry.getKey(), k -> new TreeSet<>());
      set.addAll(entry.getValue());
    }
  }

  private static Map<class_2960, SortedSet<String>> scanZipFromUrl(String url) throws Exception {
    // Entries look like <prefix><namespace>/<entity>/.../<variant>.png
    final String prefix = "assets/entitypetmod/textures/variants/";

    Map<class_2960, SortedSet<String>> found = new HashMap<>();

    URL u = new URL(url);
    try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(u.openStream()))) {
      ZipEntry ze;
      while ((ze = zis.getNextEntry()) != null) {
        if (ze.isDirectory()) continue;
        // Backslashes become slashes so entries stored with Windows separators still match the
        // prefix.
        String name = ze.getName().replace('\\', '/');

        if (!name.startsWith(prefix)) continue;
        if (!name.endsWith(".png")) continue;

        // For an entry under the prefix such as ns/cow/spots/red.png, parts are ns, cow, spots and
        // red, giving entity ns:cow and variant red; middle folders are ignored, and ns/red.png is
        // skipped.
        String rest = name.substring(prefix.length());
        String[] parts = rest.split("/");
        if (parts.length < 3) continue;

        String ns = parts[0];
        String entityPath = parts[1];
        String variant = parts[parts.length - 1];
        // Removes the four characters of ".png", which the endsWith check above guarantees.
        variant = variant.substring(0, variant.length() - 4);

        class_2960 entId = class_2960.method_43902(ns, entityPath);
        if (entId == null) continue;
        found.computeIfAbsent(entId, k -> new TreeSet<>()).add(variant);
      }
    }

    return found;
  }

  private static boolean getBool(Map<String, Object> root, String key, boolean def) {
    Object v = root.get(key);
    if (v instanceof Boolean b) return b;
    // A string is parsed, so "TRUE" in any letter case gives true and any other text gives false.
    if (v instanceof String s) return Boolean.parseBoolean(s);
    return def;
  }

  private static String getStr(Map<String, Object> root, String key, String def) {
    Object v = root.get(key);
    return (v instanceof String s) ? s : def;
  }

  private static double getDouble(Map<String, Object> root, String key, double def) {
    Object v = root.get(key);
    // Only JSON numbers count, so a numeric string falls back to the default.
    return (v instanceof Number n) ? n.doubleValue() : def;
  }
}
