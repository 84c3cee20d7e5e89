// Stand-in for Minecraft's MathHelper (class_3532): only the helpers EntityPetMod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
    /**
     * Exact here, where Minecraft's MathHelper reads sine and cosine from a lookup table.
     */
    public static float method_15362(float rad) { return (float) Math.cos(rad); }
    public static float method_15374(float rad) { return (float) Math.sin(rad); }
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
}
