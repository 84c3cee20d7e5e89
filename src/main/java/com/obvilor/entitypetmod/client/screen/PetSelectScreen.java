/*
 * Lets the player pick which entity id a companion slot should use and send that choice to the
 * server. method_25426 asks the server for the allowed ids, then builds the search field, the
 * scrolling PetListWidget and the bottom buttons. It then loads every id from
 * class_7923.field_41177, sorted by text. Each edit of the search field re-runs applyFilter, which
 * lists only ids that AllowedPetsCache accepts and that match the query. activeSlot is state
 * shared by the Settings, Dismiss Slot, Confirm and Name… buttons, so each of them acts on the
 * slot the toggle shows.
 */
package com.obvilor.entitypetmod.client.screen;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedPetsCache;
import com.obvilor.entitypetmod.client.perm.Slot2AccessCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class PetSelectScreen extends class_437 {

    private static final String PLACEHOLDER = "Search entity…";

    private class_342 search;
    private PetListWidget list;

    /** 1 or 2 - the slot you are currently editing (and that Confirm targets). */
    private int activeSlot = 1;

    private class_4185 slotBtn; // store reference so we can refresh its label

    public PetSelectScreen() { super(class_2561.method_43470("Select Pet")); }

    @Override
    protected void method_25426() {
        // The bottom buttons form two rows, at h - 60 and h - 35, of three 120-wide columns at w/2
        // - 186, w/2 - 60 and w/2 + 66, with 6 pixels between them; for w = 400 the columns start
        // at x = 14, 140 and 266.
        int w = this.field_22789, h = this.field_22790;
        // Ask server which companion entries are allowed (client-side gate)
        ClientPackets.requestAllowedPets();


        // ===== Top search box =====
        search = new class_342(this.field_22793, w/2 - 140, 26, 280, 20, class_2561.method_43470("Search"));
        search.method_1858(true);
        // updatePlaceholder reads search, so it can only run after the field above exists; while
        // the text is empty it sets the hint.
        updatePlaceholder();
        this.method_37063(search);

        // ===== Scrollable list (between y=54 and h-86) =====
        list = new PetListWidget(this.field_22787, w, h, 54, h - 86, 22);
        // The list is given top 54, bottom h - 86 and rows 22 high; on a 240-high screen that is y
        // = 54 to 154, room for four full rows.
        this.method_37063(list);

        // Slot toggle (also shows which slot you're editing)
        slotBtn = class_4185.method_46430(class_2561.method_43470(slotLabel()), b -> {
            // If slot 2 is not allowed, keep/force slot 1
            if (activeSlot == 1) {
                // Switching to slot 2 is refused while Slot2AccessCache denies it, and the early
                // return also skips the relabel, so the button text stays as it was.
                if (!Slot2AccessCache.isSlot2Allowed()) return;
                activeSlot = 2;
            } else {
                // Going back to slot 1 is never blocked.
                activeSlot = 1;
            }
            b.method_25355(class_2561.method_43470(slotLabel()));
        }).method_46434(w/2 - 186, h - 60, 120, 20).method_46431();
        this.method_37063(slotBtn);

        // Settings button: opens per-pet settings for activeSlot
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Settings"), b -> {
                    // The slot number is passed by value when the settings screen is created, so
                    // toggling here later does not change a settings screen that is already open.
                    class_310.method_1551().method_1507(new PetSettingsScreen(this, activeSlot));
                }).method_46434(w/2 - 60, h - 60, 120, 20).method_46431()
        );

        // Dismiss slot
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Dismiss Slot"), b -> {
                    // Clears the slot on the server and closes this screen without waiting for any
                    // reply.
                    ClientPackets.sendClearPet(activeSlot);
                    this.method_25419();
                }).method_46434(w/2 + 66, h - 60, 120, 20).method_46431()
        );

        // Confirm (target activeSlot) -> Variant picker
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Confirm"), b -> {
                    class_2960 chosen = list.getSelectedId();
                    // Nothing is sent when no row is selected.
                    if (chosen == null) return;
                    ClientPackets.sendSetPet(activeSlot, chosen);
                    // The id is sent first; the variant picker then opens for the same id and
                    // slot, with this screen as its parent.
                    class_310.method_1551().method_1507(new VariantSelectScreen(this, chosen, activeSlot));
                }).method_46434(w/2 - 186, h - 35, 120, 20).method_46431()
        );

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Name…"), b -> {
                    class_310.method_1551().method_1507(new PetNameScreen(this, activeSlot));
                }).method_46434(w/2 - 60, h - 35, 120, 20).method_46431()
        );


        // Close
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Close"), b -> this.method_25419())
                        .method_46434(w/2 + 66, h - 35, 120, 20).method_46431()
        );

        // Populate list
        List<class_2960> ids = new ArrayList<>();
        // Every id is kept in all, and permission gating happens only in applyFilter, so a
        // permission change needs just a re-filter rather than a reload.
        class_7923.field_41177.method_10235().forEach(ids::add);
        // Sorting uses the full namespace:path text, so minecraft:bat comes before minecraft:cat.
        ids.sort(Comparator.comparing(class_2960::toString));
        list.setAll(ids);

        // Wire search
        search.method_1863(text -> {
            // The hint is recomputed on every edit, so it vanishes once text is typed and returns
            // when the field is emptied.
            updatePlaceholder();
            list.applyFilter(text);
        });

        // Initial filter shows every allowed entry
        list.applyFilter("");
    }

    /**
     * Besides building the label, this resets activeSlot to 1 whenever slot 2 is not allowed, so
     * later actions target slot 1. While slot 2 is denied, the returned text is Slot 2 (Locked)
     * regardless of activeSlot.
     */
    private String slotLabel() {
        // If slot2 not allowed and slot is locked, force slot1 for UI/labels
        if (activeSlot == 2 && !Slot2AccessCache.isSlot2Allowed()) {
            activeSlot = 1;
        }
        if (!Slot2AccessCache.isSlot2Allowed()) {
            return "Slot 2 (Locked)";
        }
        return "Editing: Slot " + activeSlot;
    }

    /**
     * Re-reads both permission caches. The label call may drop activeSlot back to 1, and the list
     * is re-filtered with the current search text so that newly allowed ids appear and denied ones
     * vanish. The null checks cover a call made before method_25426 has created the widgets.
     */
    public void refreshFromPermissions() {
        if (slotBtn != null) {
            slotBtn.method_25355(class_2561.method_43470(slotLabel()));
        }
        if (list != null) {
            String q = (search != null) ? search.method_1882() : "";
            list.applyFilter(q);
        }
    }

    private void updatePlaceholder() {
        // A null text counts as empty.
        if (search.method_1882() == null || search.method_1882().isEmpty()) {
            search.method_1887(PLACEHOLDER);
        } else {
            search.method_1887("");
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The background is drawn first, then the title centred at y = 6, then the superclass
        // render pass.
        this.method_25420(ctx);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789/2, 6, 0xFFFFFF);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Environment(EnvType.CLIENT)
    private static class PetListWidget extends class_4280<PetEntry> {
        /**
         * Holds the unfiltered, sorted ids; the visible rows are derived from it on each
         * applyFilter call, so setAll must run before filtering shows anything.
         */
        private final List<class_2960> all = new ArrayList<>();

        public PetListWidget(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
            super(client, width, height, top, bottom, itemHeight);
        }

        public void setAll(List<class_2960> ids) {
            all.clear();
            all.addAll(ids);
        }

        /**
         * The query is lower-cased with Locale.ROOT and trimmed, then matched as a substring of
         * the id plus the translated name; for example " Zom" becomes zom and matches
         * "minecraft:zombie zombie". Ids that AllowedPetsCache rejects are skipped even when the
         * query is empty.
         */
        public void applyFilter(String query) {
            String q = (query == null ? "" : query).toLowerCase(Locale.ROOT).trim();
            this.method_25339();
            for (class_2960 id : all) {
                if (!AllowedPetsCache.isAllowed(id)) continue; // Permission-gated list

                // The entry is looked up by id and its method_5882 key is translated on every
                // filter pass; the same string is what the row displays.
                String name = class_2561.method_43471(class_7923.field_41177.method_10223(id).method_5882()).getString();
                String hay = (id.toString() + " " + name).toLowerCase(Locale.ROOT);
                if (q.isEmpty() || hay.contains(q)) {
                    this.method_25321(new PetEntry(this, id, name)); // adds each row
                }
            }
            if (!this.method_25396().isEmpty()) {
                // The first remaining row is selected after each filter, so Confirm has a target
                // without a click.
                this.method_25313(this.method_25396().get(0));
            }
        }


        public class_2960 getSelectedId() {
            // Returns null when no row is selected.
            PetEntry e = this.method_25334();
            return e == null ? null : e.id;
        }

        @Nullable
        @Override
        public class_364 method_25399() {
            // inherit default focus behavior
            return super.method_25336();
        }
    }

    @Environment(EnvType.CLIENT)
    private static class PetEntry extends class_4280.class_4281<PetEntry> {
        private final PetListWidget parent;
        private final class_2960 id;
        private final String name;

        private PetEntry(PetListWidget parent, class_2960 id, String name) {
            this.parent = parent;
            this.id = id;
            this.name = name;
        }

        @Override
        public class_2561 method_37006() {
            // The row's text form is the translated name followed by the id in brackets.
            return class_2561.method_43470(name + " (" + id + ")");
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Only button 0 selects the row. Returning true consumes the click; other buttons get
            // false so the click passes on.
            if (button == 0) {
                this.parent.method_25313(this);
                return true;
            }
            return false;
        }

        @Override
        public void method_25343(class_332 ctx, int index, int y, int x, int entryWidth, int entryHeight,
                           int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The selected row gets a stronger white overlay (0x55 alpha) than a hovered row
            // (0x22). The name is drawn at y + 2 and the id in grey at y + 12, both inside the
            // 22-pixel row.
            if (this.parent.method_25334() == this) {
                ctx.method_25294(x, y, x + entryWidth, y + entryHeight, 0x55FFFFFF);
            } else if (hovered) {
                ctx.method_25294(x, y, x + entryWidth, y + entryHeight, 0x22FFFFFF);
            }
            ctx.method_25303(class_310.method_1551().field_1772, name, x + 6, y + 2, 0xFFFFFF);
            ctx.method_25303(class_310.method_1551().field_1772, id.toString(), x + 6, y + 12, 0xA0A0A0);
        }
    }
}
