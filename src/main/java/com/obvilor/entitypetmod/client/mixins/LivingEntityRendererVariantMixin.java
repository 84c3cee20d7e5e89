/*
 * Hooks the return of the living entity renderer's render-layer method and swaps in a layer built
 * from the current VariantRenderContext texture. The result is left untouched when no variant is
 * set.
 */
package com.obvilor.entitypetmod.client.mixins;

import com.obvilor.entitypetmod.client.variant.VariantRenderContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_922.class)
@Environment(EnvType.CLIENT)
public abstract class LivingEntityRendererVariantMixin {

    /**
     * 有变体纹理时，用该纹理替换返回的 render layer。
     */
    @Inject(
            method = "getRenderLayer(Lnet/minecraft/entity/LivingEntity;ZZZ)Lnet/minecraft/client/render/RenderLayer;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void entitypetmod$overrideRenderLayer(
            class_1309 entity,
            boolean showBody,
            boolean translucent,
            boolean showOutline,
            CallbackInfoReturnable<class_1921> cir
    ) {
        // Runs after the original body, so the layer it computed is discarded whenever a variant
        // is set and a flag below picks a replacement. The choice depends only on the three flags;
        // for example, translucent true with showBody false still takes method_23580.
        class_2960 v = VariantRenderContext.get();
        if (v == null) return;

        // 保持 outline/translucent 语义
        class_1921 layer;
        // Same order as the original: translucent, then the visible body, then the outline alone.
        if (translucent) {
            layer = class_1921.method_23580(v);
        } else if (showBody) {
            layer = class_1921.method_23576(v);
        } else if (showOutline) {
            layer = class_1921.method_23287(v);
        } else {
            // Invisible to the viewer: the original null layer stays, so nothing is drawn.
            return;
        }

        cir.setReturnValue(layer);
    }
}
