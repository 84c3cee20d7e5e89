// Stand-in for Minecraft's ServerPlayerEntity (class_3222): what it is sent prints on the console as [chat].
package net.minecraft;

import standin.Output;

public class class_3222 extends class_1657 {
    public class_3222(class_3218 world, String name) {
        super(world, name);
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    /** sendMessage(text, overlay). */
    public void method_7353(class_2561 message, boolean overlay) { Output.line("[chat] " + message.getString()); }
}
