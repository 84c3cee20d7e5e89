// Stand-in for Minecraft's Text (class_2561): literal and translatable text; translations come from assets/*/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import standin.Resources;

public interface class_2561 {
    String getString();

    static class_2561 method_43470(String literal) {
        String s = literal == null ? "" : literal;
        return new Plain(s);
    }

    static class_2561 method_43471(String key) {
        // Resolved once, at creation, from English tables only; the game resolves through the
        // current language whenever the text is read.
        return new Plain(Lang.TRANSLATIONS.getOrDefault(key, key));
    }

    record Plain(String getString) implements class_2561 {
        @Override public String toString() { return getString; }
    }

    /** Stand-in: the en_us tables of every assets/<ns>/lang folder on the class path. */
    final class Lang {
        static final Map<String, String> TRANSLATIONS = load();

        private static Map<String, String> load() {
            Map<String, String> out = new HashMap<>();
            for (class_3298 file : new Resources(null).method_14488("lang", id -> id.method_12832().equals("lang/en_us.json")).values()) {
                try (var r = new InputStreamReader(file.method_14482(), StandardCharsets.UTF_8)) {
                    Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                    if (m != null) out.putAll(m);
                } catch (Exception ignored) {}
            }
            return out;
        }
    }
}
