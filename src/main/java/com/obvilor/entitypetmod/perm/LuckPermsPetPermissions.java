package com.obvilor.entitypetmod.perm;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class LuckPermsPetPermissions {
  private LuckPermsPetPermissions() {}

  public static boolean hasPetPermission(class_3222 player, class_2960 petType) {
    // A missing LuckPerms or a user that isn't loaded both allow the pet.
    LuckPerms lp = get();
    if (lp == null) return true;

    User user = lp.getUserManager().getUser(player.method_5667());
    if (user == null) return true;

    // Any of three nodes grants it. For type ns/cat these are entitypetmod.pet.ns.cat,
    // entitypetmod.pet.ns.* and entitypetmod.pet.*.
    String nodeSpecific = "entitypetmod.pet." + petType.method_12836() + "." + petType.method_12832();
    String nodeWildcardNamespace = "entitypetmod.pet." + petType.method_12836() + ".*";
    String nodeWildcardAll = "entitypetmod.pet.*";

    return user.getCachedData().getPermissionData().checkPermission(nodeSpecific).asBoolean()
        || user.getCachedData().getPermissionData().checkPermission(nodeWildcardNamespace).asBoolean()
        || user.getCachedData().getPermissionData().checkPermission(nodeWildcardAll).asBoolean();
  }

  private static LuckPerms get() {
    try {
      return LuckPermsProvider.get();
    } catch (Throwable t) {
      return null;
    }
  }
}
