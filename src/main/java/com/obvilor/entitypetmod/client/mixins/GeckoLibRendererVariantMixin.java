/*
 * Lets a variant texture take over GeckoLib entity rendering: when VariantRenderContext holds an
 * identifier, both texture getters of GeoEntityRenderer return it instead of running. @Pseudo
 * allows the target class to be absent, and require = 0 lets either injection miss without
 * failing.
 */
package com.obvilor.entitypetmod.client.mixins;

import com.obvilor.entitypetmod.client.variant.VariantRenderContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "software.bernie.geckolib.renderer.GeoEntityRenderer", remap = false)
@Environment(EnvType.CLIENT)
public abstract class GeckoLibRendererVariantMixin {

    /**
     * 纹理由 getTextureLocation 或 getTextureResource 提供。
     * 这里用 require=0 + 双 @Inject，缺哪个就只注入哪个，不会炸。
     */

    @Inject(
            method = "getTextureLocation",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void entitypetmod$overrideGeoTextureLocation(
            @Coerce Object animatable,
            CallbackInfoReturnable<class_2960> cir
    ) {
        // Injected at HEAD and cancellable, so setting the return value skips the getter body;
        // with null in the context the original lookup runs. @Coerce lets the parameter match
        // whatever animatable type the target declares.
        class_2960 override = VariantRenderContext.get();
        if (override != null) {
            cir.setReturnValue(override);
        }
    }

    @Inject(
            method = "getTextureResource",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void entitypetmod$overrideGeoTextureResource(
            @Coerce Object animatable,
            CallbackInfoReturnable<class_2960> cir
    ) {
        class_2960 override = VariantRenderContext.get();
        if (override != null) {
            cir.setReturnValue(override);
        }
    }
}
