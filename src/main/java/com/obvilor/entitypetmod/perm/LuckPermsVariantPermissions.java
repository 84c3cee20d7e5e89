/*
 * Decides whether a player may use a pet variant by checking three LuckPerms nodes, from most to
 * least specific. A null or blank variant, a failed provider lookup or a null user from the user
 * manager all return true.
 */
package com.obvilor.entitypetmod.perm;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class LuckPermsVariantPermissions {
  private LuckPermsVariantPermissions() {}

  public static boolean hasVariantPermission(class_3222 player, class_2960 petType, String variantId) {
    if (variantId == null || variantId.isBlank()) return true;

    LuckPerms lp = get();
    if (lp == null) return true;

    User user = lp.getUserManager().getUser(player.method_5667());
    if (user == null) return true;

    // With type parts a and b and variant red, the nodes are entitypetmod.variant.a.b.red,
    // entitypetmod.variant.a.b.* and entitypetmod.variant.*; the first true one grants access.
    String base = "entitypetmod.variant." + petType.method_12836() + "." + petType.method_12832();
    String nodeSpecific = base + "." + variantId;
    String nodeWildcardEntity = base + ".*";
    String nodeWildcardAll = "entitypetmod.variant.*";

    return user.getCachedData().getPermissionData().checkPermission(nodeSpecific).asBoolean()
        || user.getCachedData().getPermissionData().checkPermission(nodeWildcardEntity).asBoolean()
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
