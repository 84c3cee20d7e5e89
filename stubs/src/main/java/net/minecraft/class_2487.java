// Stand-in for Minecraft's NbtCompound (class_2487): only passed through.
package net.minecraft;

public class class_2487 {}
