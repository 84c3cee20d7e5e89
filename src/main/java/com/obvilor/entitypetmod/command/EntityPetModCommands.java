/*
 * Registers an entitypetmod command tree, gated by method_9259(4) on the source, with two
 * branches. reload re-runs PetNamePolicy.reload and VariantCatalog.init. dismiss wipes one
 * player's pet records in PetDataState and removes that player's live CompanionEntity instances
 * from every world.
 */
package com.obvilor.entitypetmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.name.PetNamePolicy;
import com.obvilor.entitypetmod.variant.VariantCatalog;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class EntityPetModCommands {
   private EntityPetModCommands() {
   }

   public static void register(CommandDispatcher<class_2168> dispatcher) {
      dispatcher.register(class_2170.method_9247("entitypetmod")
                  .requires(src -> src.method_9259(4))
                  .then(class_2170.method_9247("reload")
                        .executes(ctx -> {
                           class_2168 src = ctx.getSource();
                           MinecraftServer server = src.method_9211();
                           // Runs the two reloads in order inside one try, so if the name policy
                           // throws, the catalog is not re-initialized. Any Throwable is reported
                           // to the source as its simple class name and message, and the command
                           // then returns 0 instead of 1.
                           try {
                              PetNamePolicy.reload();
                              VariantCatalog.init(server);
                              src.method_9226(() -> class_2561.method_43470("§a[EntityPetMod] Reloaded name policy + variants catalog."), false);
                              return 1;
                           } catch (Throwable t) {
                              src.method_9213(class_2561.method_43470("§c[EntityPetMod] Reload failed: " + t.getClass().getSimpleName() + " - " + t.getMessage()));
                              return 0;
                           }
                        })
                  )
                  .then(class_2170.method_9247("dismiss")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                         .executes(ctx -> {
                            class_2168 src = ctx.getSource();
                            MinecraftServer server = src.method_9211();
                            // method_9315 resolves the player argument; the source's confirmation
                            // and the message to the target are both sent after the records have
                            // been cleared.
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            dismissPlayerPets(server, target.method_5667());
                            src.method_9226(() -> class_2561.method_43470("§a[EntityPetMod] Dismissed all pets for " + target.method_5477().getString() + "."), false);
                            target.method_7353(class_2561.method_43470("§c[EntityPetMod] Your pets were dismissed by an admin."), false);
                            return 1;
                         })
                        )
                  )
      );
   }

   /**
    * Clears slots 1 and 2 through clearSlot and writes an empty name and variant; shoulder side,
    * follow mode and the per-species settings stay stored. It then scans every entity in every
    * server world and calls method_31472 on each CompanionEntity whose owner UUID equals
    * ownerUuid; companions with a null owner are skipped.
    */
   private static void dismissPlayerPets(MinecraftServer server, UUID ownerUuid) {
      PetDataState state = PetDataState.get(server);
      String uuidStr = ownerUuid.toString();
      state.clearSlot(uuidStr, 1);
      state.setPetName(uuidStr, 1, "");
      state.setVariant(uuidStr, 1, "");

      state.clearSlot(uuidStr, 2);
      state.setPetName(uuidStr, 2, "");
      state.setVariant(uuidStr, 2, "");

      // Also despawn currently spawned companions quickly
      for (class_3218 world : server.method_3738()) {
         for (class_1297 e : world.method_27909()) {
            if (e instanceof CompanionEntity ce) {
               UUID o = ce.getOwnerUuid();
               if (o != null && o.equals(ownerUuid)) {
                  ce.method_31472();
               }
            }
         }
      }
   }
}
