// Stand-in for Minecraft's EntityType (class_1299): creates entities of one type.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    /** create: a new entity of this type in world, not yet spawned. */
    public T method_5883(class_1937 world) { return factory.create(this, world); }

    /** getTranslationKey: "entity.ns.path". */
    public String method_5882() {
        class_2960 id = class_7923.field_41177.idOf(this);
        return id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832();
    }

    public class_4048 dimensions() { return dimensions; }

    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
