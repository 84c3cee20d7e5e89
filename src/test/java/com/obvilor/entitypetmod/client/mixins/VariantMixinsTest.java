/*
 * Calls the handler methods of the two client variant mixins directly through reflection, passing
 * CallbackInfoReturnable objects built by hand. Each check depends on whether a texture is pushed
 * on VariantRenderContext. Anonymous subclasses give an instance of each mixin to invoke on. The
 * context is popped after every test, so a pushed texture does not leak into the next one.
 */
package com.obvilor.entitypetmod.client.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obvilor.entitypetmod.client.variant.VariantRenderContext;

import java.lang.reflect.Method;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class VariantMixinsTest {
    static final class_2960 SKIN = new class_2960("entitypetmod", "textures/variants/minecraft/cat/ginger.png");
    static final class_1921 VANILLA = class_1921.method_23576(new class_2960("minecraft", "textures/entity/cat.png"));

    @AfterEach
    void reset() {
        VariantRenderContext.pop();
    }

    @Test
    void renderLayerUsesThePushedTextureAsTranslucentElseBodyElseOutlineElseNone() throws Exception {
        Method handler = LivingEntityRendererVariantMixin.class.getDeclaredMethod("entitypetmod$overrideRenderLayer",
                class_1309.class, boolean.class, boolean.class, boolean.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        Object mixin = new LivingEntityRendererVariantMixin() {};
        // The first call has no texture pushed.
        String[] kinds = {"cutout", "translucent", "cutout", "outline", null};
        boolean[] body = {true, false, true, false, false};
        boolean[] translucent = {true, true, false, false, false};
        boolean[] outline = {true, true, true, true, false};
        for (int i = 0; i < kinds.length; i++) {
            // Pushed once, before the second call, and left for the rest of the loop.
            if (i == 1) VariantRenderContext.push(SKIN);
            class_1921 original = kinds[i] == null ? null : VANILLA;
            CallbackInfoReturnable<class_1921> cir = new CallbackInfoReturnable<>("getRenderLayer", true, original);
            handler.invoke(mixin, null, body[i], translucent[i], outline[i], cir);
            // Call 0 and the null-original call expect the layer passed in to come back unchanged.
            // Every other call expects a new layer of the listed kind over SKIN, compared with
            // equals.
            assertEquals(i == 0 || original == null ? original : new class_1921(kinds[i], SKIN), cir.getReturnValue());
        }
    }

    @Test
    void geckoLibTextureMethodsReturnThePushedTexture() throws Exception {
        for (String name : new String[] {"entitypetmod$overrideGeoTextureLocation", "entitypetmod$overrideGeoTextureResource"}) {
            Method handler = GeckoLibRendererVariantMixin.class.getDeclaredMethod(name, Object.class, CallbackInfoReturnable.class);
            handler.setAccessible(true);
            CallbackInfoReturnable<class_2960> cir = new CallbackInfoReturnable<>(name, true);
            handler.invoke(new GeckoLibRendererVariantMixin() {}, new Object(), cir);
            // With nothing pushed, the handler must leave the callback uncancelled.
            assertFalse(cir.isCancelled());
            VariantRenderContext.push(SKIN);
            // The same cir is reused; once a texture is pushed, its return value must be that
            // texture.
            handler.invoke(new GeckoLibRendererVariantMixin() {}, new Object(), cir);
            assertEquals(SKIN, cir.getReturnValue());
            // Popped inside the loop, so the second handler name also starts with nothing pushed.
            VariantRenderContext.pop();
        }
    }
}
