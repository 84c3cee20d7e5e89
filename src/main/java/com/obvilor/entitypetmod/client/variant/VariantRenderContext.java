/*
 * Holds one texture override per thread: push sets it, get reads it (null when none is set), and
 * pop removes it; a second push replaces the previous value rather than stacking on it.
 */
package com.obvilor.entitypetmod.client.variant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Lets renderers pick a per-pet texture override.
 */
@Environment(EnvType.CLIENT)
public final class VariantRenderContext {
   private static final ThreadLocal<class_2960> OVERRIDE = new ThreadLocal<>();

   private VariantRenderContext() {
   }

   public static void push(class_2960 tex) {
      OVERRIDE.set(tex);
   }

   public static void pop() {
      OVERRIDE.remove();
   }

   public static class_2960 get() {
      return OVERRIDE.get();
   }
}
