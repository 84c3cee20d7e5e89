/*
 * Lets the owner change how their companion in slot 1 or 2 looks. On init it finds the local
 * player's CompanionEntity for that slot and copies its age and variant values into fields. It
 * then adds one cycling button per field, and shows species buttons only when the pet type id
 * matches that species. Clicks only change the local fields and relabel the button; nothing is
 * sent until Apply, which sends age plus each shown species value through ClientPackets and
 * closes. render places help text under buttonsBottomY, which init writes, and Back returns to the
 * parent without sending anything.
 */
package com.obvilor.entitypetmod.client.screen;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1767;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class PetAppearanceScreen extends class_437 {
    /**
     * Rainbow marker kept outside the dye range 0..15 so cycleSheep, sheepLabel and Apply can tell
     * it apart from a real colour id.
     */
    private static final int SHEEP_RAINBOW = -1;

    private final class_437 parent;
    private final int slot;

    private boolean baby;
    private int sheepColorId;
    private boolean showSheepColor = false;
    private int axolotlVariantId;
    private boolean showAxolotl = false;
    private String catVariantId = "minecraft:tabby";
    private boolean showCat = false;
    /**
     * Filled and sorted only when showCat; while it stays empty, nextFromList returns the tabby
     * fallback.
     */
    private List<class_2960> catVariants = List.of();
    private boolean foxSnow = false;
    private boolean showFox = false;
    private int rabbitVariant = 0;
    private boolean showRabbit = false;
    private int parrotVariant = 0;
    private boolean showParrot = false;
    private int frogVariant = 0;
    private boolean showFrog = false;

    private class_4185 babyBtn;
    private class_4185 sheepBtn;
    private class_4185 axoBtn;
    private class_4185 catBtn;
    private class_4185 foxBtn;
    private class_4185 rabbitBtn;
    private class_4185 parrotBtn;
    private class_4185 frogBtn;
    /**
     * Used only by frogLabel to show a registry path; the value Apply sends is the integer
     * frogVariant.
     */
    private List<class_2960> frogVariantIds = List.of();
    /**
     * Y just below the last species button, written at the end of init and read by render to place
     * the help text; 60 holds until init runs.
     */
    private int buttonsBottomY = 60;

    public PetAppearanceScreen(class_437 parent, int slot) {
        super(class_2561.method_43470("Pet Appearance"));
        this.parent = parent;
        // Any slot other than 2 becomes 1, so only slots 1 and 2 are ever looked up or sent.
        this.slot = (slot == 2) ? 2 : 1;
    }

    @Override
    protected void method_25426() {
        int w = this.field_22789;
        int h = this.field_22790;

        // With no world, no player or no owned companion in this slot, the fields get defaults and
        // petType stays null, so every show flag is false and only the age button appears.
        CompanionEntity ce = findMyCompanion(slot);
        class_2960 petType = null;
        if (ce != null) {
            baby = ce.isBaby();
            sheepColorId = ce.getSheepColor();
            axolotlVariantId = ce.getAxolotlVariant();
            catVariantId = ce.getCatVariantId();
            foxSnow = safeIsFoxSnow(ce);
            rabbitVariant = safeGetRabbitVariant(ce);
            parrotVariant = safeGetParrotVariant(ce);
            frogVariant = safeGetFrogVariant(ce);
            petType = class_2960.method_12829(ce.getPetTypeId());
        } else {
            baby = false;
            sheepColorId = 0;
            axolotlVariantId = 0;
            catVariantId = "minecraft:tabby";
            foxSnow = false;
            rabbitVariant = 0;
            parrotVariant = 0;
            frogVariant = 0;
        }
        // Each flag compares against a different id, so at most one species control is shown.
        showSheepColor = (petType != null) && petType.equals(new class_2960("minecraft", "sheep"));
        showAxolotl = (petType != null) && petType.equals(new class_2960("minecraft", "axolotl"));
        showCat = (petType != null) && petType.equals(new class_2960("minecraft", "cat"));
        showFox = (petType != null) && petType.equals(new class_2960("minecraft", "fox"));
        showRabbit = (petType != null) && petType.equals(new class_2960("minecraft", "rabbit"));
        showParrot = (petType != null) && petType.equals(new class_2960("minecraft", "parrot"));
        showFrog = (petType != null) && petType.equals(new class_2960("minecraft", "frog"));

        // If the pet previously used the jeb_ name for rainbow wool, reflect it.
        if (showSheepColor && ce != null) {
            String n = ce.getPetName();
            if (n != null && n.equalsIgnoreCase("jeb_")) {
                sheepColorId = SHEEP_RAINBOW;
            }
        }

        if (showCat) {
            ArrayList<class_2960> ids = new ArrayList<>();
            // Every registered cat variant id is collected and sorted case-insensitively by its
            // string form, so the cycling order is the same each time the screen opens.
            class_7923.field_41163.method_10235().forEach(ids::add);
            ids.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
            catVariants = ids;

            class_2960 current = class_2960.method_12829(catVariantId);
            // A stored id that does not parse or is not registered is replaced by tabby, so the
            // label and Apply start from a known variant.
            if (current == null || !class_7923.field_41163.method_10250(current)) {
                catVariantId = "minecraft:tabby";
            }
        }

        if (showFrog) {
            ArrayList<class_2960> ids = new ArrayList<>();
            try {
                class_7923.field_41164.method_10235().forEach(ids::add);
            } catch (Throwable ignored) {
                // Can't enumerate; we'll just cycle by integer.
            }

            // Stable ordering
            ids.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
            frogVariantIds = ids;

            // Clamp current value to the three known variants
            frogVariant = clamp(frogVariant, 0, 2);
        }

        // Rows are 200 wide, centred, and step down by 28 (20 high plus an 8 gap). For example, a
        // sheep pet gets age at 60 and wool at 88, leaving buttonsBottomY at 116.
        int y = 60;

        babyBtn = class_4185.method_46430(class_2561.method_43470(babyLabel()), b -> {
            baby = !baby;
            b.method_25355(class_2561.method_43470(babyLabel()));
        }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
        method_37063(babyBtn);
        y += 28;

        if (showSheepColor) {
            sheepBtn = class_4185.method_46430(class_2561.method_43470(sheepLabel()), b -> {
                cycleSheep();
                b.method_25355(class_2561.method_43470(sheepLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(sheepBtn);
            y += 28;
        }

        if (showAxolotl) {
            axoBtn = class_4185.method_46430(class_2561.method_43470(axoLabel()), b -> {
                // Wraps after 4 back to 0. An out-of-range starting value also lands in range,
                // e.g. 7 becomes (7+1)%5 = 3.
                axolotlVariantId = (axolotlVariantId + 1) % 5;
                b.method_25355(class_2561.method_43470(axoLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(axoBtn);
            y += 28;
        }

        if (showCat) {
            catBtn = class_4185.method_46430(class_2561.method_43470(catLabel()), b -> {
                catVariantId = nextFromList(catVariants, catVariantId, "minecraft:tabby");
                b.method_25355(class_2561.method_43470(catLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(catBtn);
            y += 28;
        }

        if (showFox) {
            foxBtn = class_4185.method_46430(class_2561.method_43470(foxLabel()), b -> {
                foxSnow = !foxSnow;
                b.method_25355(class_2561.method_43470(foxLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(foxBtn);
            y += 28;
        }

        if (showRabbit) {
            rabbitBtn = class_4185.method_46430(class_2561.method_43470(rabbitLabel()), b -> {
                // Six values, matching the names in rabbitTypeName.
                rabbitVariant = (rabbitVariant + 1) % 6;
                b.method_25355(class_2561.method_43470(rabbitLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(rabbitBtn);
            y += 28;
        }

        if (showParrot) {
            parrotBtn = class_4185.method_46430(class_2561.method_43470(parrotLabel()), b -> {
                parrotVariant = (parrotVariant + 1) % 5;
                b.method_25355(class_2561.method_43470(parrotLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(parrotBtn);
            y += 28;
        }

        if (showFrog) {
            frogBtn = class_4185.method_46430(class_2561.method_43470(frogLabel()), b -> {
                // Cycles 0, 1, 2 and back to 0.
                frogVariant = (frogVariant + 1) % 3;
                b.method_25355(class_2561.method_43470(frogLabel()));
            }).method_46434(w / 2 - 100, y, 200, 20).method_46431();
            method_37063(frogBtn);
            y += 28;
        }

        buttonsBottomY = y;

        method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), b -> {
            // Age is sent on every Apply even when unchanged; species values are sent only for the
            // control that was shown.
            ClientPackets.sendSetBaby(slot, baby);

            if (showSheepColor) {
                // Rainbow is applied as the name "jeb_" with colour 0. Any other colour blanks a
                // jeb_ name and keeps a custom one.
                if (sheepColorId == SHEEP_RAINBOW) {
                    ClientPackets.sendSetPetName(slot, "jeb_");
                    ClientPackets.sendSetSheepColor(slot, 0);
                } else {
                    ClientPackets.sendSetSheepColor(slot, sheepColorId);
                    // Clears a previous jeb_ name back to blank.
                    clearJebName(slot);
                }
            }

            if (showAxolotl) {
                ClientPackets.sendSetAxolotlVariant(slot, axolotlVariantId);
            }

            if (showCat) {
                ClientPackets.sendSetCatVariant(slot, catVariantId);
            }

            if (showFox) {
                ClientPackets.sendSetFoxSnow(slot, foxSnow);
            }

            if (showRabbit) {
                ClientPackets.sendSetRabbitVariant(slot, rabbitVariant);
            }

            if (showParrot) {
                ClientPackets.sendSetParrotVariant(slot, parrotVariant);
            }

            if (showFrog) {
                ClientPackets.sendSetFrogVariant(slot, frogVariant);
            }

            // Apply closes to no screen at all rather than returning to parent as Back does.
            class_310.method_1551().method_1507(null);
        }).method_46434(w / 2 - 124, h - 35, 120, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Back"),
                b -> class_310.method_1551().method_1507(parent)
        ).method_46434(w / 2 + 4, h - 35, 120, 20).method_46431());
    }

    /**
     * The loop is rainbow, 0, 1 … 15, rainbow, giving 17 states. For example, 15 increments to 16,
     * which is over 15, so it becomes rainbow.
     */
    private void cycleSheep() {
        if (sheepColorId == SHEEP_RAINBOW) {
            sheepColorId = 0;
            return;
        }
        sheepColorId++;
        if (sheepColorId > 15) {
            sheepColorId = SHEEP_RAINBOW;
        }
    }

    private String babyLabel() {
        return "Age: " + (baby ? "Baby" : "Adult");
    }

    private String sheepLabel() {
        if (sheepColorId == SHEEP_RAINBOW) {
            return "Sheep Wool: Rainbow (jeb_)";
        }
        // Any value other than the rainbow marker is looked up as a dye id, and that dye's name is
        // shown.
        class_1767 c = class_1767.method_7791(sheepColorId);
        return "Sheep Wool: " + c.method_7792();
    }

    private String axoLabel() {
        return "Axolotl Variant: " + axolotlVariantId;
    }

    private String catLabel() {
        return "Cat Variant: " + catVariantId;
    }

    private String foxLabel() {
        return "Fox Variant: " + (foxSnow ? "Snow" : "Red");
    }

    private String rabbitLabel() {
        return "Rabbit Variant: " + rabbitTypeName(rabbitVariant) + " (" + rabbitVariant + ")";
    }

    private String parrotLabel() {
        return "Parrot Variant: " + parrotVariant + " (0-4)";
    }

    private String frogLabel() {
        // Shows the registry path plus the numeric index when the ids are known.
        if (frogVariantIds != null && frogVariantIds.size() >= 3) {
            // The clamp keeps the list index in range. The label shows the path of the sorted
            // entry at that index next to the integer that Apply will send.
            int idx = clamp(frogVariant, 0, frogVariantIds.size() - 1);
            class_2960 id = frogVariantIds.get(idx);
            return "Frog Variant: " + id.method_12832() + " (" + frogVariant + ")";
        }
        return "Frog Variant: " + frogVariant + " (0-2)";
    }

    /**
     * Unknown values show as Brown, the same as 0.
     */
    private static String rabbitTypeName(int t) {
        return switch (t) {
            case 0 -> "Brown";
            case 1 -> "White";
            case 2 -> "Black";
            case 3 -> "Black & White";
            case 4 -> "Gold";
            case 5 -> "Salt & Pepper";
            default -> "Brown";
        };
    }

    /**
     * Returns the entry after current, wrapping at the end. If current does not parse or is not in
     * the list, idx stays 0 and the second entry is returned. For example, with [a, b, c], c gives
     * a and an unknown id gives b, while a null or empty list gives fallback.
     */
    private static String nextFromList(List<class_2960> list, String current, String fallback) {
        if (list == null || list.isEmpty()) {
            return fallback;
        }
        class_2960 cur = class_2960.method_12829(current);
        int idx = 0;
        if (cur != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(cur)) {
                    idx = i;
                    break;
                }
            }
        }
        int next = (idx + 1) % list.size();
        return list.get(next).toString();
    }

    private static int safeGetFrogVariant(CompanionEntity ce) {
        // Looked up by reflection; a missing method falls back to the default.
        Integer v = invokeInt(ce, "getFrogVariant");
        if (v == null) return 0;
        return clamp(v, 0, 2);
    }

    /**
     * False when the method is missing, throws or returns something other than a Boolean.
     */
    private static boolean safeIsFoxSnow(CompanionEntity ce) {
        Boolean b = invokeBool(ce, "isFoxSnow");
        return b != null && b;
    }

    private static int safeGetRabbitVariant(CompanionEntity ce) {
        Integer v = invokeInt(ce, "getRabbitVariant");
        if (v == null) return 0;
        return clamp(v, 0, 5);
    }

    private static int safeGetParrotVariant(CompanionEntity ce) {
        Integer v = invokeInt(ce, "getParrotVariant");
        if (v == null) return 0;
        return clamp(v, 0, 4);
    }

    /**
     * Looks up a public no-argument method by name, calls it, and keeps the result only if it is
     * an Integer. Any failure, including a missing method or an exception thrown inside it, gives
     * null so callers use their defaults.
     */
    private static Integer invokeInt(Object target, String method) {
        try {
            Method m = target.getClass().getMethod(method);
            Object out = m.invoke(target);
            return (out instanceof Integer i) ? i : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Boolean counterpart of invokeInt with the same null-on-failure rule.
     */
    private static Boolean invokeBool(Object target, String method) {
        try {
            Method m = target.getClass().getMethod(method);
            Object out = m.invoke(target);
            return (out instanceof Boolean b) ? b : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int clamp(int v, int lo, int hi) {
        if (v < lo) return lo;
        if (v > hi) return hi;
        return v;
    }

    /**
     * Scans the client world's entities for a CompanionEntity whose owner UUID equals the local
     * player's and whose slot matches. The first match is returned, and null is returned when
     * there is no world or player.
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

    /**
     * Blanks the slot's name only while it is the rainbow name jeb_, so a custom name stays.
     */
    static void clearJebName(int slot) {
        // Checks the name held by the client-side entity when Apply runs, not a name typed
        // elsewhere.
        CompanionEntity current = findMyCompanion(slot);
        if (current != null && "jeb_".equalsIgnoreCase(current.getPetName())) {
            ClientPackets.sendSetPetName(slot, "");
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx);
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFF);
        int x = field_22789 / 2 - 150;

        int wrapWidth = 300;
        // Help starts 10 below the last button but never above 38, and stops 60 above the bottom
        // to clear the Apply and Back row at h-35. For example, h=240 and buttonsBottomY=116 give
        // startY 126, bottomLimit 180 and maxLines (180-126)/10 = 5.
        int startY = Math.max(38, buttonsBottomY + 10);
        int bottomLimit = (field_22790 - 60);
        int maxLines = Math.max(0, (bottomLimit - startY) / 10);

        List<class_2561> help = buildHelpLines();
        drawWrappedHelp(ctx, help, x, startY, wrapWidth, maxLines);

        // The widgets are drawn after the help text, so buttons paint over any overlap.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * Rebuilt every frame from the show flags; only hints for species that are not shown are
     * listed, except for sheep, which always gets a line.
     */
    private List<class_2561> buildHelpLines() {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470("Age works for vanilla PassiveEntity pets."));

        if (showSheepColor) {
            lines.add(class_2561.method_43470("Sheep wool is available for this pet."));
            lines.add(class_2561.method_43470("Rainbow uses 'jeb_' and overwrites your pet name."));
        } else {
            lines.add(class_2561.method_43470("Sheep wool only shows when this slot pet is a Sheep."));
        }
        if (!showAxolotl) lines.add(class_2561.method_43470("Axolotl variant only shows when this slot pet is an Axolotl."));
        if (!showCat) lines.add(class_2561.method_43470("Cat variant only shows when this slot pet is a Cat."));
        if (!showFox) lines.add(class_2561.method_43470("Fox variant only shows when this slot pet is a Fox."));
        if (!showRabbit) lines.add(class_2561.method_43470("Rabbit variant only shows when this slot pet is a Rabbit."));
        if (!showParrot) lines.add(class_2561.method_43470("Parrot variant only shows when this slot pet is a Parrot."));
        if (!showFrog) lines.add(class_2561.method_43470("Frog variant only shows when this slot pet is a Frog."));
        return lines;
    }

    /**
     * Each entry is wrapped to wrapWidth and drawn in grey at 10-pixel steps. Drawing stops once
     * maxLines wrapped lines are out, even partway through an entry.
     */
    private void drawWrappedHelp(class_332 ctx, List<class_2561> lines, int x, int y, int wrapWidth, int maxLines) {
        if (lines == null || lines.isEmpty() || maxLines <= 0) {
            return;
        }
        int drawn = 0;
        int yy = y;
        for (class_2561 t : lines) {
            List<class_5481> wrapped = this.field_22793.method_1728(t, wrapWidth);
            for (class_5481 w : wrapped) {
                if (drawn >= maxLines) return;
                ctx.method_35720(this.field_22793, w, x, yy, 0xA0A0A0);
                yy += 10;
                drawn++;
            }
        }
    }
}
