// Stand-in for Minecraft's PersistentStateManager (class_26): one state per name, kept in memory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();

    /** getOrCreate(fromNbt, supplier, name): nothing is saved to disk, so a new state comes from the supplier. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(Function<class_2487, T> fromNbt, Supplier<T> supplier, String name) {
        return (T) states.computeIfAbsent(name, n -> supplier.get());
    }
}
