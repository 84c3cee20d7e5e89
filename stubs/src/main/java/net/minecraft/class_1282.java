// Stand-in for Minecraft's DamageSource (class_1282): only passed through.
package net.minecraft;

public class class_1282 {}
