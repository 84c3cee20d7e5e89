/*
 * Builds the client screen that picks a variant for one entity in one of two pet slots: a search
 * field, a row of tabs whose set depends on the entity id, a scrollable list, and Apply and Back
 * buttons. The list is rebuilt through refreshList whenever the query or the tab changes. For the
 * Skins tab, refreshList combines PNG names scanned from resources with the server's allowed set
 * from AllowedVariantsCache. On Apply, the screen sends the pet binding first and then one variant
 * packet chosen by the active tab. The outer selectedKey is shared with the list widget and
 * carries the last selection across rebuilds.
 */
package com.obvilor.entitypetmod.client.screen;

import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedVariantsCache;
import com.obvilor.entitypetmod.client.perm.PermsModeCache;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1767;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * Standalone Pet Variants screen.
 *
 * UI layout:
 * - Search bar
 * - Tab row (active tab shown as [X])
 * - Variant list (entry rows)
 * - Apply (binds entity+variant then applies), Back (exit)
 */
@Environment(EnvType.CLIENT)
public class VariantSelectScreen extends class_437 {
    /**
     * Screen handed to method_1507 by the Back button.
     */
    private final class_437 parent;

    private final class_2960 entityId;
    /**
     * Normalized by the constructor, so it only ever holds 1 or 2 and is sent as-is in every
     * packet.
     */
    private final int slot; // 1 or 2

    private class_342 search;
    /**
     * Null until method_25426 runs, which is why refreshList returns early without it.
     */
    private VariantListWidget list;

    private static final int TAB_H = 20;
    private static final int TAB_GAP = 6;

    /**
     * Every tab that can appear; buildTabRow decides which ones get a button for the current
     * entity.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab {
        SKINS("Skins"),
        AXOLOTL_COLORS("Axolotl Colors"),
        CAT_TYPES("Cat Types"),
        SHEEP_COLORS("Sheep Colors"),
        FROG_TYPES("Frog Types"),
        FOX_TYPES("Fox Types"),
        RABBIT_TYPES("Rabbit Types"),
        PARROT_TYPES("Parrot Types");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }
    /**
     * Read by applySelection to choose which packet to send and by refreshList to choose which
     * rows to build.
     */
    private Tab activeTab = Tab.SKINS;

    /**
     * Holds only the tabs shown for this entity, so updateTabLabels relabels just those buttons.
     */
    private final EnumMap<Tab, class_4185> tabButtons = new EnumMap<>(Tab.class);

    /**
     * Starts as a single empty key (Default) so the Skins tab has a row before scanSkinVariants
     * has run.
     */
    private List<String> scannedSkins = List.of("");

    /**
     * Written whenever the list selects an entry, and passed to rebuild as the key to reselect;
     * the initial "" matches the Default skin row.
     */
    private String selectedKey = "";

    /**
     * Any slot value other than 2 becomes 1, so 0 or 3 both give "Slot 1" in the title and slot 1
     * in this.slot.
     */
    public VariantSelectScreen(class_437 parent, class_2960 entityId, int slot) {
        super(class_2561.method_43470("Pet Variants (Slot " + (slot == 2 ? 2 : 1) + ")"));
        this.parent = parent;
        this.entityId = entityId;
        this.slot = (slot == 2) ? 2 : 1;
    }

    /**
     * Creates the widgets, resets to the Skins tab, scans skins and asks the server for allowed
     * variants, then fills the list once.
     */
    @Override
    protected void method_25426() {
        int w = this.field_22789;
        int h = this.field_22790;

        // Search bar (top)
        this.search = new class_342(this.field_22793, w / 2 - 140, 26, 280, 20, class_2561.method_43470("Search"));
        this.search.method_1858(true);
        this.search.method_1887("Search…");
        this.method_37063(search);

        // Tabs (centered, compact sizing)
        buildTabRow(w);

        // List
        this.list = new VariantListWidget(this.field_22787, w, h, 78, h - 58, 22);
        // The list is placed between y 78 and h - 58, with 22-pixel rows, leaving room for the
        // search bar and tabs above and the buttons below.
        this.method_37063(this.list);

        // Apply + Back
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), (b) -> applySelection())
                .method_46434(w / 2 - 124, h - 35, 120, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), (b) -> class_310.method_1551().method_1507(parent))
                .method_46434(w / 2 + 4, h - 35, 120, 20)
                .method_46431());

        // The tab is reset here, so re-initializing the screen always returns to Skins, and the
        // labels are redrawn to bracket it.
        this.activeTab = Tab.SKINS;
        updateTabLabels();
        // The scan must finish before refreshList, because rebuild reads scannedSkins for the
        // Skins tab.
        this.scannedSkins = scanSkinVariants();
        // Ask server for allowed variants. Filtering applied in refreshList().
        ClientPackets.requestAllowedVariants(this.slot, this.entityId);

        // Each edit of the query triggers a full rebuild with the new text.
        this.search.method_1863((q) -> refreshList());
        refreshList();
    }

    /**
     * Builds a centered tab row with width-to-text sizing.
     * Keeps label format: inactive "X" vs active "[X]".
     */
    private void buildTabRow(int screenW) {
        // Cleared so that running method_25426 again does not leave buttons from an earlier layout
        // in the map.
        tabButtons.clear();

        boolean isAxolotl = isEntity("minecraft", "axolotl");
        boolean isCat = isEntity("minecraft", "cat");
        boolean isSheep = isEntity("minecraft", "sheep");
        boolean isFrog = isEntity("minecraft", "frog");
        boolean isFox = isEntity("minecraft", "fox");
        boolean isRabbit = isEntity("minecraft", "rabbit");
        boolean isParrot = isEntity("minecraft", "parrot");

        // Skins is always the first tab; each entity-specific tab is added only when the entity id
        // matches that vanilla mob.
        List<TabSpec> specs = new ArrayList<>();
        specs.add(new TabSpec(Tab.SKINS, "Skins"));
        if (isAxolotl) specs.add(new TabSpec(Tab.AXOLOTL_COLORS, "Axolotl"));
        if (isCat) specs.add(new TabSpec(Tab.CAT_TYPES, "Cat"));
        if (isSheep) specs.add(new TabSpec(Tab.SHEEP_COLORS, "Sheep"));
        if (isFrog) specs.add(new TabSpec(Tab.FROG_TYPES, "Frog"));
        if (isFox) specs.add(new TabSpec(Tab.FOX_TYPES, "Fox"));
        if (isRabbit) specs.add(new TabSpec(Tab.RABBIT_TYPES, "Rabbit"));
        if (isParrot) specs.add(new TabSpec(Tab.PARROT_TYPES, "Parrot"));

        // Compute per-tab widths from text, with caps to prevent massive buttons
        int totalW = 0;
        for (TabSpec s : specs) {
            int base = field_22793.method_1727(s.label);
            int bracketed = field_22793.method_1727("[" + s.label + "]");
            int pad = 18; // compact padding
            // The wider of the plain and bracketed text is used, so a button fits its label both
            // inactive and active. For example, a bracketed width of 40 gives 18 + 40 = 58, which
            // lies inside the 48–92 clamp; a width of 20 gives 38, which is raised to 48.
            int w = pad + Math.max(base, bracketed);
            s.width = Math.max(48, Math.min(92, w));
            totalW += s.width;
        }
        // Gaps go only between buttons, so one tab adds none and three tabs add 12.
        totalW += TAB_GAP * Math.max(0, specs.size() - 1);

        // Center the row
        int y = 52;
        // With tabs of 58 and 48 plus one gap, the total is 112; on a 400-wide screen the row
        // starts at x = (400 - 112) / 2 = 144.
        int x = (screenW - totalW) / 2;

        for (TabSpec s : specs) {
            // Copied into a local so each button's handler switches to its own tab.
            Tab tab = s.tab;
            class_4185 b = class_4185.method_46430(class_2561.method_43470(s.label), (btn) -> {
                        this.activeTab = tab;
                        updateTabLabels();
                        refreshList();
                    })
                    .method_46434(x, y, s.width, TAB_H)
                    .method_46431();
            tabButtons.put(tab, b);
            this.method_37063(b);
            x += s.width + TAB_GAP;
        }
    }

    /** Re-requests the allowed variants and rebuilds the list. */
    public void refreshFromPermissions() {
        // Re-fetch the latest server permissions.
        ClientPackets.requestAllowedVariants(this.slot, this.entityId);
        // Recompute filtering rules immediately (singleplayer ignores permissions).
        refreshList();
    }

    /**
     * Bracket text is applied only to the active tab, for example "[Cat]" while the others stay
     * plain.
     */
    private void updateTabLabels() {
        for (var e : tabButtons.entrySet()) {
            Tab t = e.getKey();
            class_4185 b = e.getValue();
            String label = switch (t) {
                case SKINS -> "Skins";
                case AXOLOTL_COLORS -> "Axolotl";
                case CAT_TYPES -> "Cat";
                case SHEEP_COLORS -> "Sheep";
                case FROG_TYPES -> "Frog";
                case FOX_TYPES -> "Fox";
                case RABBIT_TYPES -> "Rabbit";
                case PARROT_TYPES -> "Parrot";
            };
            b.method_25355(class_2561.method_43470(t == activeTab ? ("[" + label + "]") : label));
        }
    }

    /**
     * Reads the list's current entry; with none, it passes null to method_1507 and sends no
     * packets.
     */
    private void applySelection() {
        VariantEntry e = list.method_25334();
        if (e == null) {
            // No selection; still just exit.
            class_310.method_1551().method_1507(null);
            return;
        }

        // First ensure the key is bound to selected entity.
        ClientPackets.sendSetPet(this.slot, this.entityId);

        // Then send slot-specific variant.
        switch (activeTab) {
            // Skin keys are the scanned file names without extension, and "" stands for Default.
            case SKINS -> ClientPackets.sendSetVariant(this.slot, e.key);
            // Numeric tabs parse the row key; a key that fails to parse falls back to 0.
            case AXOLOTL_COLORS -> ClientPackets.sendSetAxolotlVariant(this.slot, safeParseInt(e.key, 0));
            case CAT_TYPES -> ClientPackets.sendSetCatVariant(this.slot, e.key);
            case SHEEP_COLORS -> {
                int v = safeParseInt(e.key, 0);
                // -1 is the key of the Rainbow row. It sends the "jeb_" name with color 0, while
                // other colors clear a jeb_ name so a previous rainbow does not stick.
                if (v == -1) {
                    // Jeb/rainbow uses pet_name sentinel "jeb_"
                    ClientPackets.sendSetPetName(this.slot, "jeb_");
                    ClientPackets.sendSetSheepColor(this.slot, 0);
                } else {
                    // The color is clamped to 0..15, so a key of 20 would send 15 and -5 would
                    // send 0.
                    ClientPackets.sendSetSheepColor(this.slot, Math.max(0, Math.min(15, v)));
                    PetAppearanceScreen.clearJebName(this.slot);
                }
            }
            case FROG_TYPES -> ClientPackets.sendSetFrogVariant(this.slot, safeParseInt(e.key, 0));
            // Only key "1" (the Snow row) sends true; every other key, including "0", sends false.
            case FOX_TYPES -> ClientPackets.sendSetFoxSnow(this.slot, "1".equals(e.key));
            case RABBIT_TYPES -> ClientPackets.sendSetRabbitVariant(this.slot, safeParseInt(e.key, 0));
            case PARROT_TYPES -> ClientPackets.sendSetParrotVariant(this.slot, safeParseInt(e.key, 0));
        }

        // Remembered so a later rebuild can reselect this row.
        this.selectedKey = e.key;
        class_310.method_1551().method_1507(null);
    }

    /**
     * Public so permission updates can rebuild the list from outside the screen.
     */
    public void refreshList() {
        if (this.list == null) return;

        String q = this.search != null ? this.search.method_1882() : "";

        // singleplayer => bypass filters
        boolean singleplayer = this.field_22787 != null && this.field_22787.method_1542();
        boolean lpPresent = PermsModeCache.isLuckPermsPresent();

        // A null set also lifts the filter below; a non-null set is applied only after hasResponse
        // reports an answer for this entity.
        Set<String> allowedSkins = AllowedVariantsCache.getAllowed(this.entityId);
        // Until the server has answered for this type the list is unrestricted; an empty answer
        // allows only Default. Singleplayer and the absence of LuckPerms also lift the filter.
        boolean unrestrictedSkins = singleplayer
                || !lpPresent
                || allowedSkins == null
                || !AllowedVariantsCache.hasResponse(this.entityId);
        // Null tells rebuild to list every scanned skin.
        Set<String> filterSet = unrestrictedSkins ? null : allowedSkins;

        this.list.rebuild(q, this.activeTab, this.scannedSkins, filterSet, this.selectedKey);
    }

    /**
     * Lists resources under textures/variants/<namespace>/<path> of the entity id; for
     * minecraft:cat that is textures/variants/minecraft/cat.
     */
    private List<String> scanSkinVariants() {
        if (this.field_22787 == null) return List.of("");

        class_3300 rm = this.field_22787.method_1478();
        String basePath = "textures/variants/" + this.entityId.method_12836() + "/" + this.entityId.method_12832();

        // Only PNG ids in the entitypetmod namespace are kept.
        Map<class_2960, class_3298> found = rm.method_14488(basePath, id ->
                "entitypetmod".equals(id.method_12836()) && id.method_12832().endsWith(".png")
        );

        Set<String> names = found.keySet().stream()
                .map(id -> id.method_12832())
                .map(p -> {
                    // Takes the file name from the last slash and strips ".png", so
                    // ".../cat/ginger.png" becomes "ginger".
                    int slash = p.lastIndexOf('/');
                    String file = slash >= 0 ? p.substring(slash + 1) : p;
                    if (!file.endsWith(".png")) return null;
                    return file.substring(0, file.length() - 4);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(TreeSet::new));

        List<String> out = new ArrayList<>();
        // Default goes first, followed by the names in TreeSet order, which is sorted with
        // duplicates merged.
        out.add(""); // Default first
        out.addAll(names);
        return out;
    }

    /**
     * Compares namespace and path separately against the screen's entity id.
     */
    private boolean isEntity(String ns, String path) {
        return ns.equals(this.entityId.method_12836()) && path.equals(this.entityId.method_12832());
    }

    /**
     * Returns def for any parse failure, including a null string.
     */
    private static int safeParseInt(String s, int def) {
        try { return Integer.parseInt(s); } catch (Throwable ignored) { return def; }
    }

    /**
     * The background is drawn first and the title second, centered at y 6, so the widgets drawn by
     * super appear on top.
     */
    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        this.method_25420(gfx);
        gfx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFF);
        super.method_25394(gfx, mouseX, mouseY, partialTick);
    }

    @Environment(EnvType.CLIENT)
    private final class VariantListWidget extends class_4280<VariantEntry> {
        public VariantListWidget(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
            super(client, width, height, top, bottom, itemHeight);
        }

        /**
         * Every selection made through this method, whether by click, restore, or first-row
         * fallback, updates selectedKey; a null entry leaves it unchanged.
         */
        @Override
        public void method_25313(VariantEntry entry) {
            super.method_25313(entry);
            if (entry != null) {
                selectedKey = entry.key;
            }
        }
        /**
         * The query is lowercased and trimmed, and each tab's rows match when their label contains
         * it. For example, " GOLD" finds "Gold (Yellow)".
         */
        public void rebuild(String query, Tab tab, List<String> scannedSkins, Set<String> allowedSkins, String preferKey) {
            String q = (query == null ? "" : query).toLowerCase(Locale.ROOT).trim();

            this.method_25339();

            List<VariantEntry> built = new ArrayList<>();

            if (tab == Tab.SKINS) {
                boolean unrestricted = (allowedSkins == null);
                for (String v : scannedSkins) {
                    // When restricted, only allowed skins are listed.
                    // Always keep Default ("") available so users can reset back.
                    if (!unrestricted) {
                        // A restricted list keeps Default and any name in the allowed set; with an
                        // empty allowed set, only Default remains.
                        if (!v.isEmpty() && !allowedSkins.contains(v)) continue;
                    }

                    String label = v.isEmpty() ? "Default" : v;
                    if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(q)) continue;
                    built.add(new VariantEntry(this, v, label));
                }
            } else if (tab == Tab.AXOLOTL_COLORS) {
                String[] names = {"Lucy (Pink)", "Wild (Brown)", "Gold (Yellow)", "Cyan", "Blue (Rare)"};
                for (int i = 0; i <= 4; i++) {
                    String key = Integer.toString(i);
                    String label = names[i];
                    if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(q)) continue;
                    built.add(new VariantEntry(this, key, label));
                }
            } else if (tab == Tab.CAT_TYPES) {
                // Each id in class_7923.field_41163 becomes a row whose key is the full id string
                // and whose label is its path.
                for (class_2960 id : class_7923.field_41163.method_10235()) {
                    String key = id.toString();
                    String label = id.method_12832();
                    // Search covers both the namespaced key and the path.
                    String hay = (key + " " + label).toLowerCase(Locale.ROOT);
                    if (!q.isEmpty() && !hay.contains(q)) continue;
                    built.add(new VariantEntry(this, key, label));
                }
            } else if (tab == Tab.SHEEP_COLORS) {
                // The Rainbow row is added before the loop and regardless of the query; its key -1
                // is handled specially in applySelection.
                built.add(new VariantEntry(this, "-1", "Rainbow (jeb_)"));
                for (int i = 0; i <= 15; i++) {
                    class_1767 c = class_1767.method_7791(i);
                    String key = Integer.toString(i);
                    // The label is the method_7792 name followed by the index, for example "...
                    // (3)".
                    String label = c.method_7792() + " (" + i + ")";
                    if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(q)) continue;
                    built.add(new VariantEntry(this, key, label));
                }
            } else if (tab == Tab.FROG_TYPES) {
                String[] names = {"Cold", "Temperate", "Warm"};
                for (int i = 0; i <= 2; i++) {
                    String key = Integer.toString(i);
                    String label = names[i] + " (" + i + ")";
                    if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(q)) continue;
                    built.add(new VariantEntry(this, key, label));
                }
            } else if (tab == Tab.FOX_TYPES) {
                // The fox rows are added without checking the query.
                built.add(new VariantEntry(this, "0", "Red"));
                built.add(new VariantEntry(this, "1", "Snow"));
            } else if (tab == Tab.RABBIT_TYPES) {
                String[] names = {"Brown", "White", "Black", "Black & White", "Gold", "Salt & Pepper"};
                for (int i = 0; i <= 5; i++) {
                    String key = Integer.toString(i);
                    String label = names[i] + " (" + i + ")";
                    if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(q)) continue;
                    built.add(new VariantEntry(this, key, label));
                }
            } else if (tab == Tab.PARROT_TYPES) {
                for (int i = 0; i <= 4; i++) {
                    String key = Integer.toString(i);
                    String label = "Variant " + i;
                    if (!q.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(q)) continue;
                    built.add(new VariantEntry(this, key, label));
                }
            }

            for (VariantEntry e : built) {
                this.method_25321(e);
            }

            // Looks for a row whose key equals preferKey. Keys are shared across tabs, so after a
            // Cat selection the Sheep tab finds no match, falls back to its first row (key -1),
            // and that row's key becomes selectedKey.
            VariantEntry restore = null;
            if (preferKey != null) {
                for (VariantEntry e : this.method_25396()) {
                    if (e.key.equals(preferKey)) {
                        restore = e;
                        break;
                    }
                }
            }
            if (restore != null) {
                this.method_25313(restore);
            } else if (this.method_25334() == null && !this.method_25396().isEmpty()) {
                this.method_25313(this.method_25396().get(0));
            }
        }

        /**
         * Returns super.method_25336() as is; the result may be null.
         */
        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }
    }

    @Environment(EnvType.CLIENT)
    private static class VariantEntry extends class_4280.class_4281<VariantEntry> {
        final String key;
        private final String label;

        @Override
        public class_2561 method_37006() {
            return class_2561.method_43470(this.label);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Only button 0 selects the row and consumes the click; other buttons return false.
            if (button == 0) {
                this.parent.method_25313(this);
                return true;
            }
            return false;
        }

        @Override
        public void method_25343(class_332 gfx, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // The selected row gets a stronger fill than a hovered one; the label is drawn at an
            // offset of 6, 6 inside the row.
            if (this.parent.method_25334() == this) {
                gfx.method_25294(x, y, x + entryWidth, y + entryHeight, 0x55FFFFFF);
            } else if (hovered) {
                gfx.method_25294(x, y, x + entryWidth, y + entryHeight, 0x22FFFFFF);
            }
            gfx.method_25303(class_310.method_1551().field_1772, label, x + 6, y + 6, 0xFFFFFF);
        }

        private final VariantListWidget parent;

        private VariantEntry(VariantListWidget parent, String key, String label) {
            this.parent = parent;
            // A null key is stored as "", so key comparisons in rebuild never meet null.
            this.key = key == null ? "" : key;
            this.label = label;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class TabSpec {
        final Tab tab;
        final String label;
        int width;
        TabSpec(Tab tab, String label) { this.tab = tab; this.label = label; }
    }
}
