// Stand-in for Minecraft's EntityRenderDispatcher (class_898): draws an entity with its type's registered renderer, or a vanilla mob with the stand-in class_922.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final class_922<class_1309> livingRenderer = new class_922<>(new class_5617.class_5618(this));
    private final List<String> drawn = new ArrayList<>();

    /** Stand-in host helper: creates a renderer from a registered factory. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void add(class_1299<?> type, class_5617<?> factory) {
        renderers.put(type, ((class_5617) factory).create(new class_5617.class_5618(this)));
    }

    /** render(entity, x, y, z, yaw, tickDelta, matrices, consumers, light). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_3954(class_1297 entity, double x, double y, double z, float yaw, float tickDelta,
                            class_4587 matrices, class_4597 consumers, int light) {
        class_897 renderer = renderers.get(entity.method_5864());
        if (renderer == null && entity instanceof class_1309) renderer = livingRenderer;
        if (renderer == null) return;
        matrices.method_22903();
        try {
            renderer.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
        } finally {
            matrices.method_22909();
        }
    }

    /** Stand-in host helper: records a line of what was drawn. */
    public void record(String line) { drawn.add(line); }

    /** Stand-in host helper: takes the lines drawn since the last call. */
    public List<String> takeDrawn() {
        List<String> out = new ArrayList<>(drawn);
        drawn.clear();
        return out;
    }
}
