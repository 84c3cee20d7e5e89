/*
 * Registers the server-side handlers for the pet mod's client packets and builds the server
 * replies about permissions and allowed choices. Each receiver reads its arguments from the buffer
 * first, then queues the real work with server.execute so checks and state changes run on the
 * server thread. Most setters follow one path. They force the slot to 1 or 2 with normalizeSlot
 * and drop slot 2 requests when canUseSlot2 is false. They write the value into PetDataState under
 * the player's UUID string, then push it onto the companion from CompanionEntity.getOrCreateFor so
 * saved and live state match. LuckPerms is optional: its presence is probed through
 * LuckPermsProvider, and the slot 2 rules change depending on whether it is found.
 */
package com.obvilor.entitypetmod.network;

import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.name.PetNamePolicy;
import com.obvilor.entitypetmod.perm.LuckPermsPetPermissions;
import com.obvilor.entitypetmod.perm.LuckPermsVariantPermissions;
import com.obvilor.entitypetmod.variant.VariantCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_1297;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Holds only static identifiers and static handlers, so there is no per-instance state. All shared
 * state lives in PetDataState and the companion entities.
 */
public final class ModNetworking {
    // -----------------------------------------------------------------------------------------
    // C2S Packet identifiers
    // -----------------------------------------------------------------------------------------

    // Sets a pet for a slot (slot + entity type id)
    public static final class_2960 C2S_SET_PET = new class_2960("entitypetmod", "set_pet");

    // Sets pet variant for a slot (slot + variant id)
    public static final class_2960 C2S_SET_VARIANT = new class_2960("entitypetmod", "set_variant");

    // Requests allowed pets list
    public static final class_2960 C2S_REQUEST_ALLOWED = new class_2960("entitypetmod", "request_allowed");

    // S2C: allowed pets list
    public static final class_2960 S2C_ALLOWED_LIST = new class_2960("entitypetmod", "allowed_list");

    // Clears the pet + variant for a slot
    public static final class_2960 C2S_CLEAR_PET = new class_2960("entitypetmod", "clear_pet");

    // Requests allowed variants for a mob type in a slot
    public static final class_2960 C2S_REQUEST_VARIANTS = new class_2960("entitypetmod", "request_variants");

    // S2C: allowed variants list for a mob type
    public static final class_2960 S2C_VARIANT_LIST = new class_2960("entitypetmod", "variant_list");

    // S2C: permissions were dirtied/reloaded (client should re-request allowed lists)
    public static final class_2960 S2C_PERMS_DIRTY = new class_2960("entitypetmod", "perms_dirty");

    // S2C: whether LuckPerms was detected
    public static final class_2960 S2C_PERMS_MODE = new class_2960("entitypetmod", "perms_mode");

    // S2C: whether the player can access slot 2
    public static final class_2960 S2C_SLOT2_ALLOWED = new class_2960("entitypetmod", "slot2_allowed");

    // Sets which side of the player (left/right) the pet uses
    public static final class_2960 C2S_SET_SHOULDER = new class_2960("entitypetmod", "set_shoulder");

    // Decides how pets follow: float, or follow the player's actual ground path
    public static final class_2960 C2S_SET_FOLLOW_MODE = new class_2960("entitypetmod", "set_follow_mode");

    // Sets whether the pet is a baby (when supported)
    public static final class_2960 C2S_SET_BABY = new class_2960("entitypetmod", "set_baby");
    // Sets sheep fleece color (when pet is sheep)
    public static final class_2960 C2S_SET_SHEEP_COLOR = new class_2960("entitypetmod", "set_sheep_color");

    // Sets axolotl variant
    public static final class_2960 C2S_SET_AXOLOTL_VARIANT = new class_2960("entitypetmod", "set_axolotl_variant");

    // Sets cat variant
    public static final class_2960 C2S_SET_CAT_VARIANT = new class_2960("entitypetmod", "set_cat_variant");

    // Sets frog variant
    public static final class_2960 C2S_SET_FROG_VARIANT = new class_2960("entitypetmod", "set_frog_variant");

    // Sets fox snow
    public static final class_2960 C2S_SET_FOX_SNOW = new class_2960("entitypetmod", "set_fox_snow");

    // Sets rabbit variant
    public static final class_2960 C2S_SET_RABBIT_VARIANT = new class_2960("entitypetmod", "set_rabbit_variant");

    // Sets parrot variant
    public static final class_2960 C2S_SET_PARROT_VARIANT = new class_2960("entitypetmod", "set_parrot_variant");


    // Sets a custom display name for the pet (optional)
    public static final class_2960 C2S_SET_PET_NAME = new class_2960("entitypetmod", "set_pet_name");

    // Sets whether the pet is displayed upside down
    public static final class_2960 C2S_SET_UPSIDE_DOWN = new class_2960("entitypetmod", "set_upside_down");

    // ---------------------------------------------------------------------
    // LuckPerms node that unlocks the second pet slot
    // ---------------------------------------------------------------------
    public static final String PERM_TWO_PETS = "entitypetmod.pets.2";

    /**
     * Private so the class is never instantiated; every member is used statically.
     */
    private ModNetworking() {}

    /**
     * Until this runs, none of the client packet ids above has a server handler. Every receiver
     * registered here reads its fields in the exact order the client writes them before scheduling
     * work.
     */
    public static void registerC2SPackets() {
        // Set entity pet type (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_PET, (server, player, handler, buf, responseSender) -> {
            // The wire order is a slot int followed by an identifier. Any slot other than 2
            // becomes 1, so 0, 3 or -1 all land in slot 1.
            int slot = normalizeSlot(buf.method_10816());
            class_2960 typeId = buf.method_10810();

            // The values were copied into locals above, so the deferred task never touches the
            // buffer itself.
            server.execute(() -> {
                // The checks run in order: slot 2 access, then that the type exists in the
                // registry, then the pet permission. The first failure messages the player and
                // returns before anything is stored or spawned.
                if (slot == 2 && !canUseSlot2(player)) {
                    player.method_7353(class_2561.method_43470("You don't have permission for a 2nd pet slot."), false);
                    return;
                }
                if (!class_7923.field_41177.method_10250(typeId)) {
                    player.method_7353(class_2561.method_43470("Unknown entity type: " + typeId), false);
                    return;
                }
                if (!LuckPermsPetPermissions.hasPetPermission(player, typeId)) {
                    player.method_7353(class_2561.method_43470("You don't have permission for pet: " + typeId), false);
                    return;
                }

                // Persistent per-player pet data comes from the player's server. Every handler
                // below fetches it the same way.
                PetDataState state = PetDataState.get(player.method_5682());

                String ownerUuid = player.method_5845();
                // The type is stored as its full string form, for example "minecraft:cat", which
                // the set-variant and name handlers later read back with getPet.
                state.setPet(ownerUuid, slot, typeId.toString());

                // Spawn/update companion
                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                // After the type changes, every stored appearance option for this slot is
                // reapplied. Options chosen earlier, such as baby or name, therefore survive
                // switching to another mob type.
                companion.setPetTypeId(typeId.toString());

                // Baby flag
                companion.setBaby(state.isBaby(ownerUuid, slot));

                // Sheep color
                companion.setSheepColor(state.getSheepColor(ownerUuid, slot));

                // Axolotl variant
                companion.setAxolotlVariant(state.getAxolotlVariant(ownerUuid, slot));

                // Cat variant
                companion.setCatVariantId(state.getCatVariant(ownerUuid, slot));

                // Custom pet name (optional)
                companion.setPetName(state.getPetName(ownerUuid, slot));

                companion.setUpsideDown(state.isUpsideDown(ownerUuid, slot));

                // Frog / Fox / Rabbit / Parrot (failures ignored)
                try { companion.setFrogVariant(state.getFrogVariant(ownerUuid, slot)); } catch (Throwable ignored) {}
                // The frog, fox, rabbit and parrot setters are each wrapped separately. An
                // exception from one neither skips the others nor aborts the task.
                try { companion.setFoxSnow(state.isFoxSnow(ownerUuid, slot)); } catch (Throwable ignored) {}
                try { companion.setRabbitVariant(state.getRabbitVariant(ownerUuid, slot)); } catch (Throwable ignored) {}
                try { companion.setParrotVariant(state.getParrotVariant(ownerUuid, slot)); } catch (Throwable ignored) {}
            });
        });

        // Set variant for a particular mob type (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_VARIANT, (server, player, handler, buf, responseSender) -> {
            // The wire order is the slot followed by a variant string read with a 256 length cap.
            int slot = normalizeSlot(buf.method_10816());
            String variantId = buf.method_10800(256);

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) {
                    player.method_7353(class_2561.method_43470("You don't have permission for a 2nd pet slot."), false);
                    return;
                }

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();

                // A variant only makes sense for a selected pet, so the stored pet type for this
                // slot is required. A null or blank entry stops here with a message.
                String petStr = state.getPet(ownerUuid, slot);
                if (petStr == null || petStr.isBlank()) {
                    player.method_7353(class_2561.method_43470("No pet selected in slot " + slot + "."), false);
                    return;
                }
                // A stored string that does not parse yields null and is treated exactly like
                // having no pet.
                class_2960 petType = class_2960.method_12829(petStr);
                if (petType == null) {
                    player.method_7353(class_2561.method_43470("No pet selected in slot " + slot + "."), false);
                    return;
                }

                // Validate variant exists (empty => no variant)
                if (!variantId.isBlank() && !VariantCatalog.isKnownVariant(petType, variantId)) {
                    player.method_7353(class_2561.method_43470("Unknown variant: " + variantId), false);
                    return;
                }

                // A blank variant id skips the catalog check above but still goes through this
                // permission check, using the blank id.
                if (!LuckPermsVariantPermissions.hasVariantPermission(player, petType, variantId)) {
                    player.method_7353(class_2561.method_43470("You don't have permission for variant: " + variantId), false);
                    return;
                }

                // The variant is saved before the companion is updated. If applying it to the
                // entity fails, the stored choice is still kept.
                state.setVariant(ownerUuid, slot, variantId);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setVariantId(variantId);
            });
        });

        // Clear pet (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_CLEAR_PET, (server, player, handler, buf, responseSender) -> {
            // Only the slot is sent for a clear.
            int slot = normalizeSlot(buf.method_10816());

            server.execute(() -> {
                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();

                // Stored data for the slot is cleared first, so a companion created later for this
                // slot starts without the old type or variant.
                state.clearSlot(ownerUuid, slot);

                // Despawn any companions owned by this player in this slot
                class_3218 world = player.method_51469();
                // Only entities in the player's current world are scanned. A companion matches
                // when its owner UUID equals the player's and its slot equals the cleared slot.
                for (class_1297 e : world.method_27909()) {
                    if (e instanceof CompanionEntity ce
                            && player.method_5667().equals(ce.getOwnerUuid()) && ce.getSlot() == slot) {
                        ce.method_31472();
                    }
                }

                // This confirmation is sent whether or not any companion was found and removed.
                player.method_7353(class_2561.method_43470("Pet slot " + slot + " dismissed."), false);
            });
        });

        // Request allowed pets (also returns perms mode + slot2 allowed)
        ServerPlayNetworking.registerGlobalReceiver(C2S_REQUEST_ALLOWED, (server, player, handler, buf, responseSender) -> {
            // A single request produces three replies in this order: the allowed pet list, whether
            // LuckPerms is present, and slot 2 access.
            server.execute(() -> {
                sendAllowedPets(player);
                sendPermsMode(player);
                sendSlot2Allowed(player);
            });
        });

        // Request allowed variants for a mob type (slot is read but not used)
        ServerPlayNetworking.registerGlobalReceiver(C2S_REQUEST_VARIANTS, (server, player, handler, buf, responseSender) -> {
            // The slot int is still read so the buffer position reaches the identifier that
            // follows it.
            buf.method_10816();
            class_2960 typeId = buf.method_10810();

            server.execute(() -> {
                sendAllowedVariants(player, typeId);
            });
        });

        // Set shoulder side (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_SHOULDER, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            boolean right = buf.readBoolean();

            server.execute(() -> {
                // Unlike set pet, this and the following setters drop a slot 2 request without
                // messaging the player.
                if (slot == 2 && !canUseSlot2(player)) return;
                // The boolean maps true to "right" and false to "left"; only these two strings are
                // ever stored.
                String side = right ? "right" : "left";

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setShoulderSide(ownerUuid, slot, side);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setShoulderSide(side);
            });
        });

        // Set follow mode (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_FOLLOW_MODE, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            boolean ground = buf.readBoolean();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;
                // The boolean maps true to "ground" and false to "float".
                String mode = ground ? "ground" : "float";

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setFollowMode(ownerUuid, slot, mode);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setFollowMode(mode);
            });
        });

        // Set baby (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_BABY, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            boolean baby = buf.readBoolean();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setBaby(ownerUuid, slot, baby);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setBaby(baby);
            });
        });

        // Set sheep color (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_SHEEP_COLOR, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            // The color id is stored and applied exactly as received, with no range check in this
            // handler.
            int colorId = buf.method_10816();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setSheepColor(ownerUuid, slot, colorId);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setSheepColor(colorId);
            });
        });

        // Set axolotl variant (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_AXOLOTL_VARIANT, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            int variantId = buf.method_10816();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setAxolotlVariant(ownerUuid, slot, variantId);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setAxolotlVariant(variantId);
            });
        });

        // Set cat variant (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_CAT_VARIANT, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            String catVariantId = buf.method_10800(256);

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                // A null or blank id falls back to "minecraft:tabby", so a slot never ends up with
                // an empty cat variant.
                String id = (catVariantId == null || catVariantId.isBlank())
                        ? "minecraft:tabby"
                        : catVariantId;

                // Validate identifier against registry to prevent bogus IDs
                class_2960 parsed = class_2960.method_12829(id);
                // The id must parse and be present in the registry checked here. Otherwise the
                // player gets a message and nothing is saved.
                if (parsed == null || !class_7923.field_41163.method_10250(parsed)) {
                    player.method_7353(class_2561.method_43470("Unknown cat variant: " + id), false);
                    return;
                }

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setCatVariant(ownerUuid, slot, id);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setCatVariantId(id);
            });
        });


        // Set frog variant (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_FROG_VARIANT, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            int v = buf.method_10816();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;
                // The raw value is clamped to 0..2 before it is saved. For example, 7 becomes 2
                // and -1 becomes 0.
                int clamped = Math.max(0, Math.min(2, v));

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setFrogVariant(ownerUuid, slot, clamped);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                // The value is already saved at this point, so a failing entity update leaves the
                // stored choice in place.
                try { companion.setFrogVariant(clamped); } catch (Throwable ignored) {}
            });
        });

        // Set fox snow (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_FOX_SNOW, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            boolean snow = buf.readBoolean();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setFoxSnow(ownerUuid, slot, snow);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                try { companion.setFoxSnow(snow); } catch (Throwable ignored) {}
            });
        });

        // Set rabbit variant (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_RABBIT_VARIANT, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            int v = buf.method_10816();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;
                // Clamped to 0..5; for example, 9 is stored as 5.
                int clamped = Math.max(0, Math.min(5, v));

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setRabbitVariant(ownerUuid, slot, clamped);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                try { companion.setRabbitVariant(clamped); } catch (Throwable ignored) {}
            });
        });

        // Set parrot variant (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_PARROT_VARIANT, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            int v = buf.method_10816();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;
                // Clamped to 0..4; for example, 6 is stored as 4 and -3 as 0.
                int clamped = Math.max(0, Math.min(4, v));

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setParrotVariant(ownerUuid, slot, clamped);

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                try { companion.setParrotVariant(clamped); } catch (Throwable ignored) {}
            });
        });


        // Set pet name (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_PET_NAME, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            // The name is read with a 64 length cap, which is narrower than the 256 cap used for
            // variant ids.
            String name = buf.method_10800(64);

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                // validate returns null when the name is acceptable and otherwise returns the
                // message to show the player. A rejected name is never stored.
                String err = PetNamePolicy.validate(name);
                if (err != null) {
                    player.method_7353(class_2561.method_43470(err), false);
                    return;
                }

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                // The name is saved even when the slot has no pet. The set pet handler applies it
                // later when a type is chosen.
                state.setPetName(ownerUuid, slot, name);

                // Update spawned companion if present
                String petStr = state.getPet(ownerUuid, slot);
                // Without a pet, only the saved name is confirmed and no companion is created for
                // an empty slot.
                if (petStr == null || petStr.isBlank()) {
                    player.method_7353(class_2561.method_43470("Saved pet name for slot " + slot + " (no pet selected yet)."), false);
                    return;
                }

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setPetName(name);
            });
        });

        // Set upside down (slot-aware)
        ServerPlayNetworking.registerGlobalReceiver(C2S_SET_UPSIDE_DOWN, (server, player, handler, buf, responseSender) -> {
            int slot = normalizeSlot(buf.method_10816());
            boolean upsideDown = buf.readBoolean();

            server.execute(() -> {
                if (slot == 2 && !canUseSlot2(player)) return;

                PetDataState state = PetDataState.get(player.method_5682());
                String ownerUuid = player.method_5845();
                state.setUpsideDown(ownerUuid, slot, upsideDown);

                String petStr = state.getPet(ownerUuid, slot);
                // As with the name, the flag is kept for later, and no companion is created while
                // the slot has no pet selected.
                if (petStr == null || petStr.isBlank()) return;

                CompanionEntity companion = CompanionEntity.getOrCreateFor(player, slot);
                companion.setUpsideDown(upsideDown);
            });
        });

    }

    /**
     * Folds every slot value into the two valid slots: 2 stays 2, and anything else becomes 1.
     */
    private static int normalizeSlot(int slot) {
        return (slot == 2) ? 2 : 1;
    }

    /**
     * LuckPerms is optional; unlock behavior must never crash servers without LuckPerms.
     *
     * Rules:
     * - Singleplayer: always allowed.
     * - If LuckPerms is present: check node {@link #PERM_TWO_PETS}.
     * - If LuckPerms is NOT present: allow slot 2 for everyone (prevents hard failures).
     */
    public static boolean canUseSlot2(class_3222 player) {
        // Singleplayer: the host should always be able to access all slots.
        if (player.method_5682() != null && player.method_5682().method_3724()) {
            return true;
        }

        // When LuckPerms is absent, slot 2 is open to everyone. The node lookup below only runs
        // when the API was found.
        if (!isLuckPermsPresent()) {
            return true;
        }

        // Access is granted only when the node check for this player's UUID returns true.
        return hasLuckPermsNode(player.method_5667(), PERM_TWO_PETS);
    }

    /**
     * Looks up the LuckPerms user by UUID. A user that is not loaded returns false, and any error
     * thrown while reaching LuckPerms also returns false, so a failed lookup denies the node.
     */
    private static boolean hasLuckPermsNode(UUID uuid, String node) {
        try {
            LuckPerms lp = LuckPermsProvider.get();
            User user = lp.getUserManager().getUser(uuid);
            if (user == null) return false;
            // The permission result is read from the user's cached permission data and turned into
            // a plain boolean.
            return user.getCachedData()
                    .getPermissionData()
                    .checkPermission(node)
                    .asBoolean();
        } catch (Throwable t) {
            // LuckPerms not present or not initialized. Fail closed.
            return false;
        }
    }

    /**
     * Walks every id in the entity type registry, keeping those the player is permitted. The
     * result is written as a count followed by that many identifiers.
     */
    public static void sendAllowedPets(class_3222 player) {
        List<class_2960> allowed = new ArrayList<>();
        for (class_2960 id : class_7923.field_41177.method_10235()) {
            if (LuckPermsPetPermissions.hasPetPermission(player, id)) {
                allowed.add(id);
            }
        }

        class_2540 out = PacketByteBufs.create();
        // The count is written first so the client knows how many identifiers to read.
        out.method_10804(allowed.size());
        for (class_2960 id : allowed) {
            out.method_10812(id);
        }
        ServerPlayNetworking.send(player, S2C_ALLOWED_LIST, out);
    }

    public static void sendPermsMode(class_3222 player) {
        class_2540 out = PacketByteBufs.create();
        // The payload is a single boolean: true when LuckPermsProvider could be reached.
        out.writeBoolean(isLuckPermsPresent());
        ServerPlayNetworking.send(player, S2C_PERMS_MODE, out);
    }

    public static void sendSlot2Allowed(class_3222 player) {
        class_2540 out = PacketByteBufs.create();
        // The payload is a single boolean taken from canUseSlot2, so it follows the same
        // singleplayer and LuckPerms rules as the handlers.
        out.writeBoolean(canUseSlot2(player));
        ServerPlayNetworking.send(player, S2C_SLOT2_ALLOWED, out);
    }

    /**
     * Presence is judged only by whether LuckPermsProvider.get returns without throwing. Catching
     * Throwable also covers the case where the LuckPerms classes cannot be loaded at all.
     */
    private static boolean isLuckPermsPresent() {
        try {
            LuckPermsProvider.get();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Sends an empty signal packet, then fresh perms mode and slot 2 packets, in that order. The
     * allowed lists themselves are not resent here.
     */
    public static void sendPermsDirty(class_3222 player) {
        ServerPlayNetworking.send(player, S2C_PERMS_DIRTY, PacketByteBufs.create());
        // Also resend perms mode + slot2 access since reload can change both.
        sendPermsMode(player);
        sendSlot2Allowed(player);
    }

    /**
     * The reply is always the type id, then a count, then that many variant strings. A player
     * without the pet permission still gets the type id with a count of 0, so every request is
     * answered.
     */
    private static void sendAllowedVariants(class_3222 player, class_2960 typeId) {
        // If you aren't allowed the pet, return empty list
        if (!LuckPermsPetPermissions.hasPetPermission(player, typeId)) {
            class_2540 out = PacketByteBufs.create();
            out.method_10812(typeId);
            out.method_10804(0);
            ServerPlayNetworking.send(player, S2C_VARIANT_LIST, out);
            return;
        }

        // The catalog returns a SortedSet, so the allowed variants go out in the set's sorted
        // order.
        SortedSet<String> variants = VariantCatalog.getVariantsFor(typeId);

        List<String> allowed = new ArrayList<>();
        for (String v : variants) {
            if (LuckPermsVariantPermissions.hasVariantPermission(player, typeId, v)) {
                allowed.add(v);
            }
        }

        class_2540 out = PacketByteBufs.create();
        out.method_10812(typeId);
        out.method_10804(allowed.size());
        for (String v : allowed) {
            // Each variant string is written with the same 256 cap that the set-variant handler
            // uses when reading one.
            out.method_10788(v, 256);
        }

        ServerPlayNetworking.send(player, S2C_VARIANT_LIST, out);
    }
}
