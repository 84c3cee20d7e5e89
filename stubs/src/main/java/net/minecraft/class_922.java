// Stand-in for Minecraft's LivingEntityRenderer (class_922): records each mob drawn: type, position, matrix scale, shown name, looks, age, on ground or not, and its id.
package net.minecraft;

import java.util.Locale;

public class class_922<T extends class_1309> extends class_897<T> {
    public class_922(class_5617.class_5618 context) {
        super(context);
    }

    /**
     * Records a line instead of drawing the model and the name label.
     */
    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        class_1921 layer = method_24302(entity, true, false, false);
        String name = entity.method_5807() && entity.method_16914() ? " name \"" + entity.method_5476().getString() + "\"" : "";
        field_4676.record(String.format(Locale.ROOT, "mob %s at (%.2f, %.2f, %.2f) yaw %.1f scale %.3f%s looks %s limbs %.3f layer %s %s age %d %s #%d",
                class_7923.field_41177.idOf(entity.method_5864()), entity.method_23317(), entity.method_23318(), entity.method_23321(),
                yaw, matrices.scale(), name, entity.looks(), entity.field_42108.speed(), layer.kind(), layer.texture(),
                entity.field_6012, entity.method_24828() ? "on ground" : "in air", entity.method_5628()));
    }

    /** getRenderLayer(entity, showBody, translucent, showOutline). */
    protected class_1921 method_24302(class_1309 entity, boolean showBody, boolean translucent, boolean showOutline) {
        class_2960 texture = method_3931((T) entity);
        return translucent ? class_1921.method_23580(texture) : showBody ? class_1921.method_23576(texture) : showOutline ? class_1921.method_23287(texture) : null;
    }

    @Override
    public class_2960 method_3931(T entity) {
        // Builds the path from the type id, where in Minecraft each renderer subclass supplies its
        // own texture.
        class_2960 id = class_7923.field_41177.idOf(entity.method_5864());
        return new class_2960(id.method_12836(), "textures/entity/" + id.method_12832() + ".png");
    }
}
