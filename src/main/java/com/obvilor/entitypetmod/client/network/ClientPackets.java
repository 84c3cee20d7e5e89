/*
 * Builds and sends the client-to-server packets that change the local player's pet slots and
 * request permission data. Every method creates a fresh buffer and writes its fields in a fixed
 * order, then sends it on one channel constant from ModNetworking. Slot-based methods write the
 * slot number first, normalized so anything but 2 becomes 1, and then their own payload. No state
 * is shared and no call order is required, since each call is one independent packet. The
 * receiving side must read the fields in the same order and with the same types as they are
 * written here.
 */
package com.obvilor.entitypetmod.client.network;

import com.obvilor.entitypetmod.network.ModNetworking;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2960;

/**
 * Fabric loads this class only in the client environment, so server-side code must not reference
 * it.
 */
@Environment(EnvType.CLIENT)
public final class ClientPackets {
    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private ClientPackets() {}

    // ===== Pet Slot / Variant / Clear =====
    public static void sendSetPet(int slot, class_2960 typeId) {
        var buf = PacketByteBufs.create();
        // Any value other than 2 is sent as 1, so 0, 1 or 3 all reach the primary slot and only 2
        // addresses the secondary one; every slot-based sender below repeats this step.
        buf.method_10804(slot == 2 ? 2 : 1);      // 1=primary, 2=secondary
        buf.method_10812(typeId);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_PET, buf);
    }

    public static void sendSetVariant(int slot, String variantId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        // A null variant is written as an empty string, so the packet always carries text; 256 is
        // the string length limit, the same one the cat-variant sender uses.
        buf.method_10788(variantId == null ? "" : variantId, 256);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_VARIANT, buf);
    }

    public static void sendClearPet(int slot) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        ClientPlayNetworking.send(ModNetworking.C2S_CLEAR_PET, buf);
    }

    // ===== Shoulder =====
    public static void sendSetShoulderRight(int slot, boolean right) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.writeBoolean(right);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_SHOULDER, buf);
    }

    // ===== Follow =====
    public static void sendSetFollowMode(int slot, boolean ground) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.writeBoolean(ground);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_FOLLOW_MODE, buf);
    }

    // ===== Baby =====
    public static void sendSetBaby(int slot, boolean baby) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.writeBoolean(baby);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_BABY, buf);
    }

    // ===== Per-mob state =====
    public static void sendSetSheepColor(int slot, int colorId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        // The caller's id follows the slot unchanged; the axolotl, frog, rabbit and parrot senders
        // use the same two-integer layout.
        buf.method_10804(colorId);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_SHEEP_COLOR, buf);
    }

    public static void sendSetAxolotlVariant(int slot, int variantId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.method_10804(variantId);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_AXOLOTL_VARIANT, buf);
    }

    public static void sendSetCatVariant(int slot, String catVariantId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.method_10788(catVariantId == null ? "" : catVariantId, 256);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_CAT_VARIANT, buf);
    }

    public static void sendSetFrogVariant(int slot, int frogVariantId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.method_10804(frogVariantId);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_FROG_VARIANT, buf);
    }

    public static void sendSetFoxSnow(int slot, boolean snow) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.writeBoolean(snow);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_FOX_SNOW, buf);
    }

    public static void sendSetRabbitVariant(int slot, int rabbitVariantId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.method_10804(rabbitVariantId);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_RABBIT_VARIANT, buf);
    }

    public static void sendSetParrotVariant(int slot, int parrotVariantId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.method_10804(parrotVariantId);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_PARROT_VARIANT, buf);
    }

    // ===== Name / UpsideDown =====
    public static void sendSetPetName(int slot, String name) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        // Names use a tighter limit of 64 instead of 256, and null is sent as an empty string, so
        // a cleared name and a name never set look the same on the wire.
        buf.method_10788(name == null ? "" : name, 64);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_PET_NAME, buf);
    }

    public static void sendSetUpsideDown(int slot, boolean upsideDown) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        buf.writeBoolean(upsideDown);
        ClientPlayNetworking.send(ModNetworking.C2S_SET_UPSIDE_DOWN, buf);
    }

    // ===== Permission Data Request (client -> server) =====

    public static void requestAllowedPets() {
        // The request has no payload: an empty buffer is sent, and the channel alone identifies
        // it.
        ClientPlayNetworking.send(ModNetworking.C2S_REQUEST_ALLOWED, PacketByteBufs.create());
    }

    public static void requestAllowedVariants(int slot, class_2960 typeId) {
        var buf = PacketByteBufs.create();
        buf.method_10804(slot == 2 ? 2 : 1);
        // The layout is the same as sendSetPet, slot then type id, but it goes out on the variants
        // request channel.
        buf.method_10812(typeId);
        ClientPlayNetworking.send(ModNetworking.C2S_REQUEST_VARIANTS, buf);
    }
}
