/*
 * Registers the companion entity type as entitypetmod:companion, in the same registry that
 * setPetTypeId checks ids against. The type has a 0.25 by 0.25 box, a 128-block tracking range,
 * tracked updates every tick and forced velocity updates.
 */
package com.obvilor.entitypetmod.entity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

public final class ModEntities {
    private ModEntities() {}

    public static final class_1299<CompanionEntity> COMPANION =
        class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("entitypetmod", "companion"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, CompanionEntity::new)
                .dimensions(class_4048.method_18385(0.25f, 0.25f))
                .trackRangeBlocks(128)
                .trackedUpdateRate(1)
                .forceTrackedVelocityUpdates(true)
                .build()
        );

    /**
     * The body is empty; calling it loads the class, whose static initializer registers COMPANION
     * once.
     */
    public static void register() {
        // triggers static init
    }
}
