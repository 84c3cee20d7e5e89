/*
 * Maps an entity id and a variant id to a texture location under the entitypetmod namespace, and
 * returns that location only when method_14486 finds the resource.
 */
package com.obvilor.entitypetmod.client.variant;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Resolves per-pet texture overrides.
 * Convention:
 *   entitypetmod:textures/variants/<targetNamespace>/<targetPath>/<variantId>.png
 */
@Environment(EnvType.CLIENT)
public final class VariantResolver {
   private VariantResolver() {
   }

   public static class_2960 resolve(class_2960 entityId, String variantId) {
      // A null entity id, or a null or blank variant id, returns null before any lookup is made.
      if (entityId == null) return null;
      if (variantId == null || variantId.isBlank()) return null;

      // For example, entity minecraft:cat with variant red yields
      // entitypetmod:textures/variants/minecraft/cat/red.png; variantId is inserted unchanged.
      class_2960 tex = new class_2960(
            "entitypetmod",
            "textures/variants/" + entityId.method_12836() + "/" + entityId.method_12832() + "/" + variantId + ".png"
      );

      // Prefer exact match from any pack; don't auto-fallback to vanilla.
      Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(tex);
      return res.isPresent() ? tex : null;
   }

   /**
    * Runs the same lookup as resolve on a location that is already built; a null location gives
    * false.
    */
   public static boolean exists(class_2960 tex) {
      if (tex == null) {
         return false;
      }
      return class_310.method_1551().method_1478().method_14486(tex).isPresent();
   }
}
