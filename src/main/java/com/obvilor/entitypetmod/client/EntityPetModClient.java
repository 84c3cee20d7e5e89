/*
 * Sets up the client side: it loads the scale config before renderers exist, then installs
 * receivers for five server packets that fill the permission caches and refresh an open selection
 * screen. Every receiver hands its work to client.execute, so caches and screens change only on
 * the client thread. Disconnecting empties all four permission caches and the render cache. A
 * world change or a permission-dirty packet empties the render cache. The bound key opens
 * PetSelectScreen and asks the server for the allowed pet list.
 */
package com.obvilor.entitypetmod.client;

import com.obvilor.entitypetmod.client.config.EntityPetModClientConfig;
import com.obvilor.entitypetmod.client.network.ClientPackets;
import com.obvilor.entitypetmod.client.perm.AllowedPetsCache;
import com.obvilor.entitypetmod.client.perm.AllowedVariantsCache;
import com.obvilor.entitypetmod.client.perm.PermsModeCache;
import com.obvilor.entitypetmod.client.perm.Slot2AccessCache;
import com.obvilor.entitypetmod.client.render.ModRenderers;
import com.obvilor.entitypetmod.client.render.RenderEntityCache;
import com.obvilor.entitypetmod.client.screen.PetSelectScreen;
import com.obvilor.entitypetmod.client.screen.VariantSelectScreen;
import com.obvilor.entitypetmod.network.ModNetworking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class EntityPetModClient implements ClientModInitializer {

    /**
     * Assigned in onInitializeClient before the tick handler is registered, so the tick lambda
     * never reads it as null.
     */
    private static class_304 OPEN_GUI; // 不要 final：在 onInitializeClient 中注册
    /**
     * World seen on the previous tick, compared by reference to spot a world change. It is reset
     * to null on disconnect so the next world counts as a change.
     */
    private static class_638 lastWorld = null;

    @Override
    public void onInitializeClient() {
        // 1) Load/create config (before renderer creation)
        EntityPetModClientConfig.loadOrCreate();

        // 2) Register entity renderers
        ModRenderers.register();

        // 3) Network handlers
        ClientPlayNetworking.registerGlobalReceiver(
                ModNetworking.S2C_ALLOWED_LIST,
                (client, handler, buf, responseSender) -> {
                    // The payload is a count followed by that many identifiers. Math.max keeps the
                    // set's capacity at 16 or more, so a count of 0 gives an empty set with
                    // capacity 16 and a count of 100 gives capacity 100.
                    int count = buf.method_10816();
                    Set<class_2960> ids = new HashSet<>(Math.max(16, count));
                    for (int i = 0; i < count; i++) {
                        ids.add(buf.method_10810());
                    }
                    client.execute(() -> {
                        AllowedPetsCache.setAllowed(ids);
                        var s = client.field_1755;
                        if (s instanceof PetSelectScreen ps) {
                            ps.refreshFromPermissions();
                        }
                    });
                }
        );

        ClientPlayNetworking.registerGlobalReceiver(
                ModNetworking.S2C_VARIANT_LIST,
                (client, handler, buf, responseSender) -> {
                    // Variant lists arrive one entity type per packet: the type id, then a count,
                    // then that many strings, each read with method_10800(256).
                    class_2960 typeId = buf.method_10810();
                    int count = buf.method_10816();
                    List<String> variants = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        variants.add(buf.method_10800(256));
                    }
                    client.execute(() -> {
                        AllowedVariantsCache.setAllowed(typeId, variants);
                        var s = client.field_1755;
                        if (s instanceof VariantSelectScreen vs) {
                            vs.refreshList();
                        }
                    });
                }
        );

        ClientPlayNetworking.registerGlobalReceiver(
                ModNetworking.S2C_PERMS_MODE,
                (client, handler, buf, responseSender) -> {
                    boolean lpPresent = buf.readBoolean();
                    client.execute(() -> PermsModeCache.setLuckPermsPresent(lpPresent));
                }
        );

        ClientPlayNetworking.registerGlobalReceiver(
                ModNetworking.S2C_SLOT2_ALLOWED,
                (client, handler, buf, responseSender) -> {
                    boolean allowed = buf.readBoolean();
                    client.execute(() -> Slot2AccessCache.setSlot2Allowed(allowed));
                }
        );

        ClientPlayNetworking.registerGlobalReceiver(
                ModNetworking.S2C_PERMS_DIRTY,
                (client, handler, buf, responseSender) -> {
                    // Drops the pet, variant and render caches but keeps the LuckPerms and slot-2
                    // flags, which only disconnect clears. The open screen refreshes right away
                    // against the emptied caches. A PetSelectScreen refreshes again when the reply
                    // to the re-requested ALLOWED_LIST arrives.
                    client.execute(() -> {
                        AllowedPetsCache.clear();
                        AllowedVariantsCache.clear();
                        RenderEntityCache.clearAll();

                        ClientPackets.requestAllowedPets();

                        var s = client.field_1755;
                        if (s instanceof PetSelectScreen ps) ps.refreshFromPermissions();
                        if (s instanceof VariantSelectScreen vs) vs.refreshFromPermissions();
                    });
                }
        );

        // 4) Keybind + world / cache sync
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            AllowedPetsCache.clear();
            AllowedVariantsCache.clear();
            PermsModeCache.clear();
            Slot2AccessCache.clear();
            RenderEntityCache.clearAll();
            lastWorld = null;
        });

        OPEN_GUI = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.entitypetmod.open_gui",
                GLFW.GLFW_KEY_P,
                "category.entitypetmod"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Any change of field_1687, including to or from null, clears cached render entities
            // before tickAll runs on them.
            if (client.field_1687 != lastWorld) {
                lastWorld = client.field_1687;
                RenderEntityCache.clearAll();
            }

            RenderEntityCache.tickAll();

            // Loops while method_1436 reports true, so each iteration builds a fresh
            // PetSelectScreen and sends another allowed-pets request. The request follows the
            // screen so the ALLOWED_LIST receiver can find the screen in field_1755 and refresh
            // it.
            while (OPEN_GUI.method_1436()) {
                class_310.method_1551().method_1507(new PetSelectScreen());
                ClientPackets.requestAllowedPets();
            }
        });
    }

}
