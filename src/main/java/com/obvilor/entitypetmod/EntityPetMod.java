/*
 * Wires the mod together at startup: it registers entities, client-to-server packet handlers and
 * the loadout and dimension listeners, loads name rules and hooks command registration. Work that
 * needs a running server waits for SERVER_STARTED. That handler first goes through every world and
 * calls method_31472 on each CompanionEntity. It then initialises the variant catalog, LuckPerms
 * sync and name rules against that server.
 */
package com.obvilor.entitypetmod;

import com.obvilor.entitypetmod.command.EntityPetModCommands;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.entity.ModEntities;
import com.obvilor.entitypetmod.lifecycle.PetDimensionListener;
import com.obvilor.entitypetmod.lifecycle.PetLoadoutListener;
import com.obvilor.entitypetmod.name.PetNamePolicy;
import com.obvilor.entitypetmod.name.PetNameReloadCommand;
import com.obvilor.entitypetmod.network.ModNetworking;
import com.obvilor.entitypetmod.perm.LuckPermsSyncListener;
import com.obvilor.entitypetmod.variant.VariantCatalog;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3218;

public class EntityPetMod implements ModInitializer {
    public static final String MODID = "entitypetmod";

    @Override
    public void onInitialize() {
        ModEntities.register();
        ModNetworking.registerC2SPackets();
        PetLoadoutListener.register();
        PetDimensionListener.register();

        // 先加载名称规则（不依赖 server）
        PetNamePolicy.ensureLoaded();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            EntityPetModCommands.register(dispatcher);
        });
        PetNameReloadCommand.register();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // 移除所有世界中残留的宠物实体
            for (class_3218 world : server.method_3738()) {
                for (var e : world.method_27909()) {
                    if (e instanceof CompanionEntity ce) {
                        ce.method_31472();
                    }
                }
            }

            // These run after the sweep above, so they start once every CompanionEntity found has
            // had method_31472 called. The reload refreshes the rules that ensureLoaded already
            // gave at startup.
            VariantCatalog.init(server);
            LuckPermsSyncListener.init(server);
            PetNamePolicy.reload();
        });
    }
}
