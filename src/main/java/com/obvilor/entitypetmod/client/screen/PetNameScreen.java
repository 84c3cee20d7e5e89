/*
 * Lets the owner rename their companion in slot 1 or 2. Init fills a text field with the pet's
 * current name from the client-side entity, Apply sends the field's text through
 * ClientPackets.sendSetPetName and closes, and Back returns to the parent without sending. An
 * empty field is sent as an empty name, which the hint drawn in render calls removing the name.
 */
package com.obvilor.entitypetmod.client.screen;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PetNameScreen extends class_437 {
    private static final String PLACEHOLDER = "Type a pet name\u2026";

    private final class_437 parent;
    private final int slot;

    private class_342 nameField;

    public PetNameScreen(class_437 parent, int slot) {
        super(class_2561.method_43470("Pet Name"));
        this.parent = parent;
        // Any slot other than 2 becomes 1.
        this.slot = (slot == 2) ? 2 : 1;
    }

    @Override
    protected void method_25426() {
        int w = this.field_22789;
        int h = this.field_22790;

        String current = "";
        CompanionEntity ce = findMyCompanion(slot);
        if (ce != null) {
            // Stays empty when no owned companion is found in this slot, and a null name is turned
            // into empty text below.
            current = ce.getPetName();
        }

        nameField = new class_342(this.field_22793, w / 2 - 140, 48, 280, 20, class_2561.method_43470("Name"));
        nameField.method_1880(64);
        nameField.method_1852(current == null ? "" : current);
        nameField.method_1858(true);
        // Runs once for the prefilled text and again on each edit through the listener below, so
        // the placeholder shows only while the field is empty.
        updatePlaceholder();
        method_37063(nameField);

        nameField.method_1863(text -> updatePlaceholder());

        method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), b -> {
            String name = nameField.method_1882();
            ClientPackets.sendSetPetName(slot, name);
            class_310.method_1551().method_1507(null);
        }).method_46434(w / 2 - 124, h - 35, 120, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Back"),
                b -> class_310.method_1551().method_1507(parent)
        ).method_46434(w / 2 + 4, h - 35, 120, 20).method_46431());

        method_48265(nameField);
    }

    private void updatePlaceholder() {
        String t = nameField.method_1882();
        if (t == null || t.isEmpty()) {
            nameField.method_1887(PLACEHOLDER);
        } else {
            nameField.method_1887("");
        }
    }

    /**
     * Same lookup as in PetAppearanceScreen: the first entity owned by the local player in this
     * slot, or null when there is no world, no player or no match.
     */
    private static CompanionEntity findMyCompanion(int slot) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return null;
        }
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e instanceof CompanionEntity ce) {
                if (mc.field_1724.method_5667().equals(ce.getOwnerUuid()) && ce.getSlot() == slot) {
                    return ce;
                }
            }
        }
        return null;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx);
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFF);
        int x = field_22789 / 2 - 140;
        ctx.method_27535(field_22793, class_2561.method_43470("Leave blank to remove the name."), x, 72, 0xA0A0A0);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
