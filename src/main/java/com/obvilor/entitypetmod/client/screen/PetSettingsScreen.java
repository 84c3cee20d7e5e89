/*
 * Edits the display options of the companion in one slot: shoulder side, follow mode, upside-down
 * and baby. method_25426 first copies the current values from a matching CompanionEntity near the
 * player. It then builds one toggle button per option, and each button's label is rebuilt from its
 * flag after a click. The flags live only in this screen until Apply sends one packet per option
 * and closes the screen stack; Back returns to the parent without sending anything.
 */
package com.obvilor.entitypetmod.client.screen;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class PetSettingsScreen extends class_437 {

    private final class_437 parent;
    private final int slot; // 1 or 2
    private boolean rightShoulder;   // UI state
    private boolean groundFollow;    // true=Ground, false=Float
    private boolean upsideDown;
    private boolean baby;            // true=Baby, false=Adult

    public PetSettingsScreen(class_437 parent, int slot) {
        // Any slot other than 2, such as 0 or 3, is treated as slot 1, both in the title and in
        // the stored field.
        super(class_2561.method_43470("Pet Settings (Slot " + (slot == 2 ? 2 : 1) + ")"));
        this.parent = parent;
        this.slot = (slot == 2 ? 2 : 1);
        // These defaults stay in place when no matching pet is found: right shoulder only for slot
        // 2, Float, upright and Adult.
        this.rightShoulder = (this.slot == 2);
        this.groundFollow  = false;
        this.upsideDown    = false;
        this.baby          = false;
    }

    @Override
    protected void method_25426() {
        // The sync runs before any button exists because each label is computed once, at creation,
        // from the fields it sets.
        int w = this.field_22789, h = this.field_22790, cx = w/2;
        // Pull current values from the pet in the world, if present
        syncFromCurrentPet();
        // Buttons stack downward from y = 60 in steps of 26 (20-high buttons plus a 6-pixel gap):
        // 60, 86, 112, 138, 164.
        int y = 60;

        // Left/Right shoulder toggle
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470(shoulderLabel()), b -> {
                    // Each toggle flips only its local flag and relabels its own button; nothing
                    // is sent until Apply.
                    rightShoulder = !rightShoulder;
                    b.method_25355(class_2561.method_43470(shoulderLabel()));
                }).method_46434(cx - 110, y, 220, 20).method_46431()
        );

        y += 26;
        // Ground Follow toggle
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470(followLabel()), b -> {
                    groundFollow = !groundFollow;
                    b.method_25355(class_2561.method_43470(followLabel()));
                }).method_46434(cx - 110, y, 220, 20).method_46431()
        );

        y += 26;
        // Upside Down toggle
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470(upsideDownLabel()), b -> {
                    upsideDown = !upsideDown;
                    b.method_25355(class_2561.method_43470(upsideDownLabel()));
                }).method_46434(cx - 110, y, 220, 20).method_46431()
        );

        y += 26;
        // Baby/Adult toggle
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470(ageLabel()), b -> {
                    baby = !baby;
                    b.method_25355(class_2561.method_43470(ageLabel()));
                }).method_46434(cx - 110, y, 220, 20).method_46431()
        );

        y += 26;
        // Appearance (age and the pet's own look)
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Appearance…"), b -> {
                    // The appearance screen gets this screen as its parent and the same normalized
                    // slot.
                    class_310.method_1551().method_1507(new PetAppearanceScreen(this, slot));
                }).method_46434(cx - 110, y, 220, 20).method_46431()
        );


        // Apply
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Apply"), b -> {
                    // All four packets target this slot. method_1507(null) then closes the UI
                    // instead of returning to parent.
                    ClientPackets.sendSetShoulderRight(slot, rightShoulder);
                    ClientPackets.sendSetFollowMode(slot, groundFollow);
                    ClientPackets.sendSetUpsideDown(slot, upsideDown);
                    ClientPackets.sendSetBaby(slot, baby);
                    class_310.method_1551().method_1507(null);
                }).method_46434(cx - 124, h - 35, 120, 20).method_46431()
        );

        // Back
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Back"), b -> {
                    // Leaving through Back discards any toggled values.
                    class_310.method_1551().method_1507(parent);
                }).method_46434(cx + 4, h - 35, 120, 20).method_46431()
        );
    }

    private void syncFromCurrentPet() {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        // Without a world or player, the constructor defaults are kept.
        if (mc.field_1687 == null || player == null) return;

        // The search box is the player's box passed through method_1014(64.0). Only pets whose
        // owner UUID equals the player's and whose slot matches qualify, and the first match is
        // used if several exist.
        class_238 box = player.method_5829().method_1014(64.0);
        List<CompanionEntity> pets = mc.field_1687.method_8390(
                CompanionEntity.class,
                box,
                (CompanionEntity ce) ->
                        player.method_5667().equals(ce.getOwnerUuid()) && ce.getSlot() == this.slot
        );
        if (!pets.isEmpty()) {
            CompanionEntity ce = pets.get(0);
            // Only a case-insensitive "right" gives the right shoulder; any other value, including
            // null, means left. Follow mode likewise maps only "ground" to Ground and everything
            // else to Float.
            this.rightShoulder = "right".equalsIgnoreCase(ce.getShoulderSide());
            this.groundFollow  = "ground".equalsIgnoreCase(ce.getFollowMode());
            this.upsideDown = ce.isUpsideDown();
            this.baby = ce.isBaby();
        }
    }

    private String shoulderLabel() { return "Shoulder Side: " + (rightShoulder ? "Right" : "Left"); }
    private String followLabel()   { return "Follow Mode: "   + (groundFollow ? "Ground" : "Float"); }
    private String upsideDownLabel(){ return "Upside Down: "  + (upsideDown ? "ON" : "OFF"); }
    private String ageLabel()      { return "Age: "           + (baby ? "Baby" : "Adult"); }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.method_25420(ctx);
        // The title is centred at y = 10, well above the first toggle at y = 60.
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789/2, 10, 0xFFFFFF);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
