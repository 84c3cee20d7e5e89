// Stand-in for Minecraft's MatrixStack (class_4587): keeps only the scale of each pushed entry.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new float[] {1, 1, 1}); }

    /** push. */
    public void method_22903() { stack.push(stack.peek().clone()); }

    /** scale(x, y, z). */
    public void method_22905(float x, float y, float z) {
        float[] s = stack.peek();
        s[0] *= x; s[1] *= y; s[2] *= z;
    }

    /** pop. */
    public void method_22909() { stack.pop(); }

    /** Stand-in host helper: the current scale on x. */
    public float scale() { return stack.peek()[0]; }
}
