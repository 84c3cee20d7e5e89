/*
 * Keeps per-owner pet settings for two slots, with each owner keyed by a UUID string, using one
 * map per setting per slot. Every accessor passes the slot through normSlot and then picks its map
 * through a slotMap helper, so any slot other than 2 reads and writes slot 1. Getters fall back to
 * per-setting defaults and clamp numeric values; setters normalize their input, store it, then
 * call method_80. Instances come from get under the key entitypetmod_data, and the NBT hooks write
 * nothing and read nothing back.
 */
package com.obvilor.entitypetmod.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class PetDataState extends class_18 {
   /**
    * Slot 1 maps, all keyed by the owner's UUID string; a missing key means the getter's default
    * applies, and entries are created only by setters or clearSlot.
    */
   private final Map<String, String> pet1 = new HashMap<>();
   private final Map<String, String> variant1 = new HashMap<>();
   private final Map<String, String> shoulder1 = new HashMap<>();
   private final Map<String, String> follow1 = new HashMap<>();
   private final Map<String, Boolean> baby1 = new HashMap<>();
   private final Map<String, Integer> sheepColor1 = new HashMap<>();
   private final Map<String, Integer> axolotlVariant1 = new HashMap<>();
   private final Map<String, String> catVariant1 = new HashMap<>();
   private final Map<String, String> petName1 = new HashMap<>();
   private final Map<String, Boolean> upsideDown1 = new HashMap<>();
   private final Map<String, Integer> frogVariant1 = new HashMap<>();
   private final Map<String, Boolean> foxSnow1 = new HashMap<>();
   private final Map<String, Integer> rabbitVariant1 = new HashMap<>();
   private final Map<String, Integer> parrotVariant1 = new HashMap<>();

   /**
    * Slot 2 maps mirror slot 1 field for field. Adding a setting means adding a map here and
    * above, plus a branch in the matching slotMap helper.
    */
   private final Map<String, String> pet2 = new HashMap<>();
   private final Map<String, String> variant2 = new HashMap<>();
   private final Map<String, String> shoulder2 = new HashMap<>();
   private final Map<String, String> follow2 = new HashMap<>();
   private final Map<String, Boolean> baby2 = new HashMap<>();
   private final Map<String, Integer> sheepColor2 = new HashMap<>();
   private final Map<String, Integer> axolotlVariant2 = new HashMap<>();
   private final Map<String, String> catVariant2 = new HashMap<>();
   private final Map<String, String> petName2 = new HashMap<>();
   private final Map<String, Boolean> upsideDown2 = new HashMap<>();
   private final Map<String, Integer> frogVariant2 = new HashMap<>();
   private final Map<String, Boolean> foxSnow2 = new HashMap<>();
   private final Map<String, Integer> rabbitVariant2 = new HashMap<>();
   private final Map<String, Integer> parrotVariant2 = new HashMap<>();

   /**
    * Throws IllegalStateException when method_30002 yields null. Otherwise it passes fromNbt, the
    * no-argument constructor and the key entitypetmod_data to method_17983().method_17924 and
    * returns the result.
    */
   public static PetDataState get(MinecraftServer server) {
      class_3218 overworld = server.method_30002();
      if (overworld == null) {
         throw new IllegalStateException("Overworld is null");
      } else {
         return overworld.method_17983()
            .method_17924(PetDataState::fromNbt, PetDataState::new, "entitypetmod_data");
      }
   }

   /**
    * Resolves the server through the world's method_8503, so the lookup goes through the same
    * overworld and key as the server-based overload.
    */
   public static PetDataState get(class_3218 anyWorld) {
      return get(anyWorld.method_8503());
   }

   /**
    * Collapses any slot to 1 or 2: only 2 stays 2, so 0, 3 or -1 all address slot 1.
    */
   private static int normSlot(int slot) {
      return slot == 2 ? 2 : 1;
   }

   /**
    * Picks a String map by index: 0 is the pet id, 1 the variant, 2 the shoulder side, 3 the
    * follow mode, 4 the cat variant and 5 the pet name. Any other index falls back to the pet-id
    * map, and any slot other than 2 selects the slot-1 map even without normSlot.
    */
   private static Map<String, String> slotMapStr(PetDataState s, int slot, int which) {
      if (slot == 2) {
         return switch (which) {
            case 0 -> s.pet2;
            case 1 -> s.variant2;
            case 2 -> s.shoulder2;
            case 3 -> s.follow2;
            case 4 -> s.catVariant2;
            case 5 -> s.petName2;
            default -> s.pet2;
         };
      } else {
         return switch (which) {
            case 0 -> s.pet1;
            case 1 -> s.variant1;
            case 2 -> s.shoulder1;
            case 3 -> s.follow1;
            case 4 -> s.catVariant1;
            case 5 -> s.petName1;
            default -> s.pet1;
         };
      }
   }

   /**
    * This helper and the typed helpers below return the slot-2 map only for slot 2 and the slot-1
    * map otherwise, which matches normSlot.
    */
   private static Map<String, Boolean> slotMapBaby(PetDataState s, int slot) {
      return slot == 2 ? s.baby2 : s.baby1;
   }


   private static Map<String, Boolean> slotMapUpsideDown(PetDataState s, int slot) {
      return slot == 2 ? s.upsideDown2 : s.upsideDown1;
   }

   private static Map<String, Integer> slotMapSheepColor(PetDataState s, int slot) {
      return slot == 2 ? s.sheepColor2 : s.sheepColor1;
   }

   private static Map<String, Integer> slotMapAxolotlVariant(PetDataState s, int slot) {
      return slot == 2 ? s.axolotlVariant2 : s.axolotlVariant1;
   }

   private static Map<String, Integer> slotMapFrogVariant(PetDataState s, int slot) {
      return slot == 2 ? s.frogVariant2 : s.frogVariant1;
   }

   private static Map<String, Integer> slotMapRabbitVariant(PetDataState s, int slot) {
      return slot == 2 ? s.rabbitVariant2 : s.rabbitVariant1;
   }

   private static Map<String, Integer> slotMapParrotVariant(PetDataState s, int slot) {
      return slot == 2 ? s.parrotVariant2 : s.parrotVariant1;
   }

   private static Map<String, Boolean> slotMapFoxSnow(PetDataState s, int slot) {
      return slot == 2 ? s.foxSnow2 : s.foxSnow1;
   }

   /**
    * Returns null, not an empty string, when no pet id is stored for the owner.
    */
   public String getPet(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapStr(this, slot, 0).get(uuid);
   }

   /**
    * A null petId removes the entry, so getPet then returns null; any other value, including an
    * empty string, is stored as given.
    */
   public void setPet(String uuid, int slot, String petId) {
      slot = normSlot(slot);
      if (petId == null) {
         slotMapStr(this, slot, 0).remove(uuid);
      } else {
         slotMapStr(this, slot, 0).put(uuid, petId);
      }

      // Every setter ends with method_80 after changing a map; getters never call it.
      this.method_80();
   }

   /**
    * Removes the pet id and writes an empty variant for the slot; the name, shoulder side, follow
    * mode and per-species settings keep their stored values.
    */
   public void clearSlot(String uuid, int slot) {
      slot = normSlot(slot);
      slotMapStr(this, slot, 0).remove(uuid);
      slotMapStr(this, slot, 1).put(uuid, "");
      this.method_80();
   }

   /**
    * Returns an empty string when unset, which matches what setVariant stores for null.
    */
   public String getVariant(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapStr(this, slot, 1).getOrDefault(uuid, "");
   }

   public void setVariant(String uuid, int slot, String variantId) {
      slot = normSlot(slot);
      if (variantId == null) variantId = "";
      slotMapStr(this, slot, 1).put(uuid, variantId);
      this.method_80();
   }

   public String getShoulderSide(String uuid, int slot) {
      slot = normSlot(slot);
      // The default side depends on the slot: slot 2 reads right and slot 1 reads left.
      if (slot == 2) return slotMapStr(this, slot, 2).getOrDefault(uuid, "right");
      return slotMapStr(this, slot, 2).getOrDefault(uuid, "left");
   }

   public void setShoulderSide(String uuid, int slot, String side) {
      slot = normSlot(slot);
      // Blank input takes the slot default. After that, only a case-insensitive right survives, so
      // RIGHT stores right while top stores left.
      if (side == null || side.isBlank()) side = (slot == 2 ? "right" : "left");
      side = side.equalsIgnoreCase("right") ? "right" : "left";
      slotMapStr(this, slot, 2).put(uuid, side);
      this.method_80();
   }

   public String getFollowMode(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapStr(this, slot, 3).getOrDefault(uuid, "float");
   }

   public void setFollowMode(String uuid, int slot, String mode) {
      slot = normSlot(slot);
      if (mode == null || mode.isBlank()) mode = "float";
      // Only a case-insensitive ground is kept; any other value, such as walk, stores float.
      mode = mode.equalsIgnoreCase("ground") ? "ground" : "float";
      slotMapStr(this, slot, 3).put(uuid, mode);
      this.method_80();
   }

   public boolean isBaby(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapBaby(this, slot).getOrDefault(uuid, false);
   }

   public void setBaby(String uuid, int slot, boolean baby) {
      slot = normSlot(slot);
      slotMapBaby(this, slot).put(uuid, baby);
      this.method_80();
   }

   public int getSheepColor(String uuid, int slot) {
      slot = normSlot(slot);
      // Clamped on read as well as on write, so callers always receive a value in 0..15, and an
      // unset owner gets 0.
      return clamp(slotMapSheepColor(this, slot).getOrDefault(uuid, 0), 0, 15);
   }

   public void setSheepColor(String uuid, int slot, int colorId) {
      slot = normSlot(slot);
      // Out-of-range ids are pinned rather than rejected: 20 stores 15 and -3 stores 0.
      slotMapSheepColor(this, slot).put(uuid, clamp(colorId, 0, 15));
      this.method_80();
   }

   public int getAxolotlVariant(String uuid, int slot) {
      slot = normSlot(slot);
      // Axolotl ids range over 0..4. The same clamp on read and write applies below to frog
      // (0..2), rabbit (0..5) and parrot (0..4).
      return clamp(slotMapAxolotlVariant(this, slot).getOrDefault(uuid, 0), 0, 4);
   }

   public void setAxolotlVariant(String uuid, int slot, int variantId) {
      slot = normSlot(slot);
      slotMapAxolotlVariant(this, slot).put(uuid, clamp(variantId, 0, 4));
      this.method_80();
   }

   public String getCatVariant(String uuid, int slot) {
      slot = normSlot(slot);
      // Unset owners read minecraft:tabby, the same value setCatVariant stores for blank input.
      return slotMapStr(this, slot, 4).getOrDefault(uuid, "minecraft:tabby");
   }

   public void setCatVariant(String uuid, int slot, String variantId) {
      slot = normSlot(slot);
      if (variantId == null || variantId.isBlank()) variantId = "minecraft:tabby";
      slotMapStr(this, slot, 4).put(uuid, variantId);
      this.method_80();
   }

   public String getPetName(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapStr(this, slot, 5).getOrDefault(uuid, "");
   }

   public void setPetName(String uuid, int slot, String name) {
      slot = normSlot(slot);
      // Null becomes empty, then the name is trimmed and cut to 64 characters. For example, "  Rex
      // " stores Rex, and a 70-character name keeps only its first 64.
      if (name == null) name = "";
      name = name.trim();
      if (name.length() > 64) name = name.substring(0, 64);
      slotMapStr(this, slot, 5).put(uuid, name);
      this.method_80();
   }

   public boolean isUpsideDown(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapUpsideDown(this, slot).getOrDefault(uuid, false);
   }

   public void setUpsideDown(String uuid, int slot, boolean upsideDown) {
      slot = normSlot(slot);
      slotMapUpsideDown(this, slot).put(uuid, upsideDown);
      this.method_80();
   }

   public int getFrogVariant(String uuid, int slot) {
      slot = normSlot(slot);
      return clamp(slotMapFrogVariant(this, slot).getOrDefault(uuid, 0), 0, 2);
   }

   public void setFrogVariant(String uuid, int slot, int v) {
      slot = normSlot(slot);
      slotMapFrogVariant(this, slot).put(uuid, clamp(v, 0, 2));
      this.method_80();
   }

   public boolean isFoxSnow(String uuid, int slot) {
      slot = normSlot(slot);
      return slotMapFoxSnow(this, slot).getOrDefault(uuid, false);
   }

   public void setFoxSnow(String uuid, int slot, boolean snow) {
      slot = normSlot(slot);
      slotMapFoxSnow(this, slot).put(uuid, snow);
      this.method_80();
   }

   public int getRabbitVariant(String uuid, int slot) {
      slot = normSlot(slot);
      return clamp(slotMapRabbitVariant(this, slot).getOrDefault(uuid, 0), 0, 5);
   }

   public void setRabbitVariant(String uuid, int slot, int v) {
      slot = normSlot(slot);
      slotMapRabbitVariant(this, slot).put(uuid, clamp(v, 0, 5));
      this.method_80();
   }

   public int getParrotVariant(String uuid, int slot) {
      slot = normSlot(slot);
      return clamp(slotMapParrotVariant(this, slot).getOrDefault(uuid, 0), 0, 4);
   }

   public void setParrotVariant(String uuid, int slot, int v) {
      slot = normSlot(slot);
      slotMapParrotVariant(this, slot).put(uuid, clamp(v, 0, 4));
      this.method_80();
   }

   /**
    * Bounds are inclusive, and every caller passes constant bounds with lo below hi.
    */
   private static int clamp(int v, int lo, int hi) {
      if (v < lo) return lo;
      if (v > hi) return hi;
      return v;
   }

   // ===== NBT =====

   public class_2487 method_75(class_2487 nbt) {
      /*
       * Intentionally do not persist per-player pet records in the Overworld save.
       */
      return nbt;
   }

   /**
    * Ignores the given compound and returns an empty state, so no map content comes back from
    * saved data. Because method_75 also returns its argument unchanged, the maps hold data only
    * for the life of this instance.
    */
   private static PetDataState fromNbt(class_2487 nbt) {
      return new PetDataState();
   }
}
