// Stand-in for Minecraft's Registries (class_7923): the entity type, cat variant and frog variant registries, bootstrapped with the stand-in game's vanilla content.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();
    public static final class_2378<class_7375> field_41163 = new class_2378<>();
    public static final class_2378<class_7106> field_41164 = new class_2378<>();

    static {
        mob("allay", class_7298::new);
        mob("axolotl", class_5762::new);
        mob("bee", class_4466::new);
        mob("cat", class_1451::new);
        mob("ender_dragon", class_1510::new);
        mob("fox", class_4019::new);
        mob("frog", class_7102::new);
        mob("parrot", class_1453::new);
        mob("pig", class_1296::new);
        mob("rabbit", class_1463::new);
        mob("sheep", class_1472::new);
        mob("wolf", class_1296::new);
        for (String cat : new String[] {"tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian", "ragdoll", "white", "jellie", "all_black"}) {
            class_2378.method_10230(field_41163, new class_2960("minecraft", cat), new class_7375(new class_2960("minecraft", "textures/entity/cat/" + cat + ".png")));
        }
        for (String frog : new String[] {"temperate", "warm", "cold"}) {
            class_2378.method_10230(field_41164, new class_2960("minecraft", frog), new class_7106(new class_2960("minecraft", "textures/entity/frog/" + frog + "_frog.png")));
        }
    }

    private static <T extends class_1297> void mob(String path, class_1299.class_4049<T> factory) {
        // Every type here gets the same 0.6 by 0.6 size and the same spawn group, where in
        // Minecraft each entity type has its own dimensions.
        class_2378.method_10230(field_41177, new class_2960("minecraft", path),
                new class_1299<>(factory, class_1311.field_6294, class_4048.method_18385(0.6f, 0.6f)));
    }

    /** Stand-in host helper: loads this class, which runs the bootstrap above. */
    public static void bootstrap() {}
}
