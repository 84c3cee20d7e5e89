/*
 * Keeps a per-entity render scale table in a pretty-printed JSON file under the config directory
 * and exposes the loaded copy through get. loadOrCreate either writes defaults or parses the file,
 * falling back to defaults on read or syntax errors. It then repairs the bounds and adds a 1.0
 * entry for each missing registry id. The file is written only when it did not exist or entries
 * were added.
 */
package com.obvilor.entitypetmod.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class EntityPetModClientConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("entitypetmod")
            .resolve("entitypetmod-client.json");

    private static Config cfg = new Config();

    private EntityPetModClientConfig() {}

    public static Config get() {
        return cfg;
    }

    public static void loadOrCreate() {
        if (!Files.exists(PATH)) {
            cfg = new Config();
            cfg.populateMissingEntities(); // default 1.0
            save();
            return;
        }

        try {
            String json = Files.readString(PATH, StandardCharsets.UTF_8);
            cfg = GSON.fromJson(json, Config.class);
            // Gson yields null for empty input, hence this fallback.
            if (cfg == null) cfg = new Config();
            cfg.sanitize();
        } catch (IOException | JsonSyntaxException e) {
            // 损坏/格式错：改用默认配置，避免启动崩溃
            cfg = new Config();
            // Defaults carry no entity entries, so with autoPopulateEntities on, the populate step
            // below finds ids missing and save overwrites the unreadable file.
            cfg.sanitize();
        }

        boolean changed = cfg.populateMissingEntities();
        if (changed) save();
    }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(cfg), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Config {
        public float globalScale = 1.0f;

        public float minScale = 0.05f;
        public float maxScale = 6.0f;

        /**
         * true：每次加载时把 registry 里所有实体都补进 entityScale（没配置就写 1.0）
         */
        public boolean autoPopulateEntities = true;

        /** key = "namespace:path" value = scale */
        public Map<String, Float> entityScale = new LinkedHashMap<>();

        private void sanitize() {
            if (!isFinite(globalScale)) globalScale = 1.0f;

            if (!isFinite(minScale) || minScale < 0.01f) minScale = 0.05f;
            // Bounds are repaired in order: a min below 0.01 becomes 0.05, then a max below min
            // becomes the larger of min and 6.0; for example, min 10 with max 2 gives max 10. Only
            // then is globalScale clamped, so it lands inside the repaired range.
            if (!isFinite(maxScale) || maxScale < minScale) maxScale = Math.max(minScale, 6.0f);

            globalScale = clamp(globalScale, minScale, maxScale);

            if (entityScale == null) entityScale = new LinkedHashMap<>();

            // 清洗掉非法值
            for (var e : entityScale.entrySet()) {
                Float v = e.getValue();
                // Null or non-finite values become 1.0 without clamping, and getScaleFor clamps
                // again on read. setValue is allowed during iteration because no keys are added or
                // removed.
                if (v == null || !isFinite(v)) e.setValue(1.0f);
                else e.setValue(clamp(v, minScale, maxScale));
            }
        }

        /**
         * 返回是否发生了修改（用来决定要不要 save）
         */
        public boolean populateMissingEntities() {
            if (!autoPopulateEntities) return false;
            if (entityScale == null) entityScale = new LinkedHashMap<>();

            boolean changed = false;

            for (class_2960 id : class_7923.field_41177.method_10235()) {
                String key = id.toString();
                // Keys use id.toString(), the same form getScaleFor looks up, so an existing entry
                // such as a user-set 2.5 is never overwritten.
                if (!entityScale.containsKey(key)) {
                    entityScale.put(key, 1.0f);
                    changed = true;
                }
            }

            sanitize();
            return changed;
        }

        public float getScaleFor(class_2960 entityId) {
            Float v = entityScale.get(entityId.toString());
            if (v == null) return globalScale; // 兜底
            return clamp(v, minScale, maxScale);
        }

        private static boolean isFinite(float f) {
            return !Float.isNaN(f) && !Float.isInfinite(f);
        }

        private static float clamp(float v, float min, float max) {
            if (v < min) return min;
            return v > max ? max : v;
        }
    }
}
