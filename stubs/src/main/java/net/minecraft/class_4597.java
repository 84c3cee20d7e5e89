// Stand-in for Minecraft's VertexConsumerProvider (class_4597): only passed through.
package net.minecraft;

public interface class_4597 {}
