// Stand-in for Minecraft's Registry (class_2378): ids mapped to values, in registration order.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    /** register: adds value under id and returns it; an id may only be taken once. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration: " + id);
        return value;
    }

    public Set<class_2960> method_10235() { return Collections.unmodifiableSet(entries.keySet()); }
    public boolean method_10250(class_2960 id) { return entries.containsKey(id); }
    public T method_10223(class_2960 id) { return entries.get(id); }

    /** Stand-in host helper: the id a value was registered under. */
    public class_2960 idOf(T value) {
        for (Map.Entry<class_2960, T> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
}
