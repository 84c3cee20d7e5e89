// Stand-in for Minecraft's ClientWorld (class_638): the client's view of the server world its player is in (the same entity objects).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_3218 shown;

    public class_638(class_3218 shown) {
        super(true);
        this.shown = shown;
    }

    @Override public MinecraftServer method_8503() { return null; }
    @Override protected List<class_1297> entityList() { return shown.entityList(); }
    @Override public int surfaceY() { return shown.surfaceY(); }
    @Override public long method_8510() { return shown.method_8510(); }

    /** getEntities. */
    public Iterable<class_1297> method_18112() { return new ArrayList<>(entityList()); }
}
