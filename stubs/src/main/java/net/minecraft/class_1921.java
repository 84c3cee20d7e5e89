// Stand-in for Minecraft's RenderLayer (class_1921): a kind of entity layer and its texture.
package net.minecraft;

public record class_1921(String kind, class_2960 texture) {
    /** getOutline. */
    public static class_1921 method_23287(class_2960 texture) { return new class_1921("outline", texture); }

    /** getEntityTranslucent. */
    public static class_1921 method_23580(class_2960 texture) { return new class_1921("translucent", texture); }

    /** getEntityCutoutNoCull. */
    public static class_1921 method_23576(class_2960 texture) { return new class_1921("cutout", texture); }
}
