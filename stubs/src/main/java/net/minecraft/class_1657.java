// Stand-in for Minecraft's PlayerEntity (class_1657): a living entity with a name and a UUID made from it, as offline servers do.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    /** Stand-in host helper: the player entity type, not listed in the registry. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>((t, w) -> null, class_1311.field_6294, class_4048.method_18385(0.6f, 1.8f));

    private final String name;

    protected class_1657(class_1937 world, String name) {
        super(null, world);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public class_1299<?> method_5864() { return PLAYER; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }

    @Override
    public class_238 method_5829() {
        return new class_238(method_23317() - 0.3, method_23318(), method_23321() - 0.3, method_23317() + 0.3, method_23318() + 1.8, method_23321() + 0.3);
    }
}
