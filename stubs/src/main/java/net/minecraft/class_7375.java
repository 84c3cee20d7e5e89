// Stand-in for Minecraft's CatVariant (class_7375): a registered cat look with its texture.
package net.minecraft;

public record class_7375(class_2960 texture) {}
