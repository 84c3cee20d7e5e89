/*
 * Keeps one texture override per companion id in a concurrent map. setOverrideForCompanion stores
 * a non-null texture or removes the entry when given null, getOverrideForCompanion returns null
 * when nothing is stored, and clear drops every entry.
 */
package com.obvilor.entitypetmod.client.variant;

import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class VariantTextureStore {
   private static final ConcurrentHashMap<Integer, class_2960> OVERRIDE_BY_COMPANION_ID = new ConcurrentHashMap<>();

   private VariantTextureStore() {
   }

   public static void setOverrideForCompanion(int companionId, class_2960 tex) {
      if (tex == null) {
         OVERRIDE_BY_COMPANION_ID.remove(companionId);
      } else {
         OVERRIDE_BY_COMPANION_ID.put(companionId, tex);
      }
   }

   public static class_2960 getOverrideForCompanion(int companionId) {
      return OVERRIDE_BY_COMPANION_ID.get(companionId);
   }

   public static void clear() {
      OVERRIDE_BY_COMPANION_ID.clear();
   }
}
