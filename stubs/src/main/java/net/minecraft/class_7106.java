// Stand-in for Minecraft's FrogVariant (class_7106): a registered frog look with its texture.
package net.minecraft;

public record class_7106(class_2960 texture) {}
