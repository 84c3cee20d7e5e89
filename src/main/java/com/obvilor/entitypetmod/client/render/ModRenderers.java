/*
 * Registers the companion entity's client renderer with Fabric, so each companion is drawn by a
 * CompanionEntityRenderer built from the registry's context.
 */
package com.obvilor.entitypetmod.client.render;

import com.obvilor.entitypetmod.entity.ModEntities;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

@Environment(EnvType.CLIENT)
public final class ModRenderers {
    private ModRenderers() {}

    public static void register() {
        EntityRendererRegistry.register(ModEntities.COMPANION, CompanionEntityRenderer::new);
    }
}
