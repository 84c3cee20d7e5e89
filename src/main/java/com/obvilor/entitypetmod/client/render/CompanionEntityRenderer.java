package com.obvilor.entitypetmod.client.render;

import com.obvilor.entitypetmod.client.config.EntityPetModClientConfig;
import com.obvilor.entitypetmod.client.variant.VariantRenderContext;
import com.obvilor.entitypetmod.client.variant.VariantResolver;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Client renderer for {@link CompanionEntity}.
 *
 * <p>Renders a cached proxy entity (see {@link RenderEntityCache}) in place of
 * the companion.</p>
 *
 * <ul>
 *   <li><b>Variant injection</b> - resolves the player's chosen variant texture via
 *       {@link VariantResolver} and pushes it via {@link VariantRenderContext}
 *       while the proxy entity is rendered.</li>
 *   <li><b>Config-driven scale</b> - applies {@link EntityPetModClientConfig} per-pet
 *       multipliers and global scale, clamped to {@code [minScale, maxScale]}.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class CompanionEntityRenderer extends class_897<CompanionEntity> {

    /** Base scale factor; combined with the per-pet multiplier from config. */
    private static final float BASE_SCALE = 0.25f;

    /**
     * The companion draws no model of its own; it only places and scales a proxy entity.
     */
    public CompanionEntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        // Disable the shadow
        this.field_4673 = 0.0f;
    }

    @Override
    public void method_3936(
            CompanionEntity companion,
            float yaw,
            float tickDelta,
            class_4587 matrices,
            class_4597 consumers,
            int light) {

        // ---- Obtain cached proxy entity ----
        class_1297 renderEntity = RenderEntityCache.getOrCreate(
                companion.method_5628(), companion.getPetTypeId());
        // Without a proxy nothing is drawn, not even the name tag.
        if (renderEntity == null) return;

        // ---- Resolve scale ----
        class_2960 typeId = class_2960.method_12829(companion.getPetTypeId());
        EntityPetModClientConfig.Config cfg = EntityPetModClientConfig.get();
        // The global scale is the fallback when the pet type id cannot be resolved (typeId is
        // null).
        float mult = cfg.globalScale;
        if (typeId != null) {
            mult = cfg.getScaleFor(typeId);
        }
        // The clamp runs after the per-type lookup, so config values outside [minScale, maxScale]
        // never apply. If maxScale were 2 and the multiplier 4, scale would be 0.25 * 2 = 0.5.
        mult = class_3532.method_15363(mult, cfg.minScale, cfg.maxScale);
        float scale = BASE_SCALE * mult;

        // ---- Resolve variant texture ----
        String variantId = companion.getVariantId();
        class_2960 variantTex = VariantResolver.resolve(typeId, variantId);

        // ---- Render ----
        matrices.method_22903();
        matrices.method_22905(scale, scale, scale);

        if (variantTex != null) {
            // The variant context is pushed only when a texture was resolved; the pop below checks
            // the same condition so pushes and pops stay paired.
            VariantRenderContext.push(variantTex);
        }
        try {
            // Render the proxy entity through the entity render dispatcher
            this.field_4676.method_3954(
                    renderEntity,
                    0.0, 0.0, 0.0,
                    class_3532.method_16439(tickDelta, renderEntity.field_5982, renderEntity.method_36454()),
                    tickDelta,
                    matrices,
                    consumers,
                    light);
        } finally {
            // In finally so the variant is popped even if the proxy render throws; otherwise later
            // entities would draw with this texture.
            if (variantTex != null) {
                VariantRenderContext.pop();
            }
        }

        matrices.method_22909();

        // ---- Name tag ----
        // Show the companion's custom name, if any
        if (companion.method_16914()) {
            // Drawn after the scale is popped, so it is unaffected by our scale
            this.method_3926(companion, companion.method_5476(), matrices, consumers, light);
        }
    }

    @Override
    public class_2960 method_3931(CompanionEntity entity) {
        // No own texture; the proxy entity's renderer supplies it
        return null;
    }
}
