/*
 * Registers the command entitypetmod reloadnames, which reruns PetNamePolicy.reload and reports
 * the outcome to the command source. On success it sends a message and returns 1. If reload
 * throws, it sends an error message, prints the stack trace and returns 0. Only sources passing
 * method_9259(2) can use it.
 */
package com.obvilor.entitypetmod.name;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class PetNameReloadCommand {
    private PetNameReloadCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerInternal(dispatcher));
    }

    private static void registerInternal(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("entitypetmod")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("reloadnames")
                        .executes(ctx -> {
                            try {
                                PetNamePolicy.reload();
                                // The §a and §c prefixes color the success and failure messages
                                // green and red.
                                ctx.getSource().method_9226(() -> class_2561.method_43470("§a[EntityPetMod] Pet name rules reloaded."), false);
                                return 1;
                            } catch (Exception e) {
                                ctx.getSource().method_9213(class_2561.method_43470("§c[EntityPetMod] Failed to reload pet name rules. Check logs."));
                                e.printStackTrace();
                                return 0;
                            }
                        })
                )
        );
    }
}
