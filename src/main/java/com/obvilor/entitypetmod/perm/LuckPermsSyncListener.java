/*
 * Subscribes once to LuckPerms user-data recalculation events and handles each one on the server
 * thread for the affected player. If the player now lacks the node ModNetworking.PERM_TWO_PETS, it
 * clears their slot-2 pet data and discards their slot-2 companions in that player's world. In
 * every case it then calls ModNetworking.sendPermsDirty for the player. init may run on every
 * server start: SERVER is refreshed each time, but the subscription is made at most once per
 * process.
 */
package com.obvilor.entitypetmod.perm;

import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;
import com.obvilor.entitypetmod.network.ModNetworking;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LuckPermsSyncListener {
  private static final Logger LOGGER = LoggerFactory.getLogger("EntityPetMod");
  /**
   * Set only after the provider lookup succeeds, so a start without LuckPerms leaves it false and
   * a later init tries the lookup again.
   */
  private static volatile boolean REGISTERED = false;
  // Each start sets it, so the one subscription also serves a later server in the same process.
  private static volatile MinecraftServer SERVER;

  private LuckPermsSyncListener() {}

  public static void init(MinecraftServer server) {
    SERVER = server;
    // Returning after SERVER is updated keeps a single subscription, and its handler reads the
    // newest server.
    if (REGISTERED) return;

    LuckPerms lp;
    try {
      lp = LuckPermsProvider.get();
    } catch (Throwable t) {
      LOGGER.info("[EntityPetMod] LuckPerms not detected; live permission refresh disabled.");
      return;
    }

    REGISTERED = true;

    lp.getEventBus().subscribe(UserDataRecalculateEvent.class, event -> {
      // Reading the field when the event fires, not the init parameter, points the handler at
      // whichever server started last.
      MinecraftServer current = SERVER;
      // LuckPerms 事件可能不在主线程：统一切回 server 线程
      current.execute(() -> {
        class_3222 player = current.method_3760().method_14602(event.getUser().getUniqueId());
        // A null lookup result ends the task with no data cleared and no packet sent.
        if (player == null) return;

        // 直接检查最终权限节点 entitypetmod.pets.2
        boolean slot2Allowed = event.getUser().getCachedData().getPermissionData()
            .checkPermission(ModNetworking.PERM_TWO_PETS)
            .asBoolean();

        if (!slot2Allowed) {
          // 1) 清档
          PetDataState state = PetDataState.get(player.method_51469());
          String uuid = player.method_5845();

          state.clearSlot(uuid, 2);

          // 2) 立刻移除槽位 2 的在场实体
          class_3218 world = player.method_51469();
          // Only the player's current world is scanned, so companions in other worlds stay in
          // place.
          for (class_1297 e : world.method_27909()) {
            if (e instanceof CompanionEntity ce) {
              // Both checks must hold, so other owners' pets and this owner's pets in other slots
              // are left alone.
              if (player.method_5667().equals(ce.getOwnerUuid()) && ce.getSlot() == 2) {
                ce.method_31472();
              }
            }
          }
        }

        // 无论权限变化是否影响槽位，都同步多槽可见性给客户端，确保 UI/交互一致
        ModNetworking.sendPermsDirty(player);
      });
    });

    LOGGER.info("[EntityPetMod] LuckPerms live permission refresh enabled.");
  }
}
