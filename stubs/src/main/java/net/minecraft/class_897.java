// Stand-in for Minecraft's EntityRenderer (class_897): draws one entity; a shown name is recorded.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected float field_4673;
    protected final class_898 field_4676;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.dispatcher();
    }

    /** render(entity, yaw, tickDelta, matrices, consumers, light). */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        if (entity.method_5807() && entity.method_16914()) method_3926(entity, entity.method_5476(), matrices, consumers, light);
    }

    /** getTexture. */
    public abstract class_2960 method_3931(T entity);

    /** renderLabelIfPresent. */
    protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 consumers, int light) {
        field_4676.record("label \"" + text.getString() + "\"");
    }
}
