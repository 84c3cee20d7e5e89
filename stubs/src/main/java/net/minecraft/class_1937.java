// Stand-in for Minecraft's World (class_1937): a flat world with one surface height, holding its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public final boolean field_9236;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public abstract MinecraftServer method_8503();

    /** Stand-in host helper: the live entity list of this world. */
    protected abstract List<class_1297> entityList();

    /** Stand-in host helper: the height of the flat surface. */
    public abstract int surfaceY();

    /** getTopY: the first free block above the flat surface, wherever x and z are. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) { return surfaceY(); }

    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        entityList().add(entity);
        return true;
    }

    public abstract long method_8510();

    public class_1297 method_8469(int id) {
        for (class_1297 e : entityList()) if (e.method_5628() == id) return e;
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entityList())) {
            if (type.isInstance(e) && box.contains(e.method_19538()) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** Stand-in host helper: takes the entity out of this world. */
    public void removeEntity(class_1297 entity) { entityList().remove(entity); }
}
