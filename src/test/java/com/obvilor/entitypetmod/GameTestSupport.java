/*
 * Static helpers that tests call after driving a Game. Companions are found by scanning every
 * entity in the player's world and keeping each CompanionEntity whose owner UUID equals the
 * player's; companion then picks one of those by slot. state and uuid give the server's saved pet
 * data and the player's UUID string. run feeds console lines to the game in order and gathers all
 * their output.
 */
package com.obvilor.entitypetmod;

import com.obvilor.entitypetmod.data.PetDataState;
import com.obvilor.entitypetmod.entity.CompanionEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;

import standin.Game;

/**
 * Reads the game a test drives: the player's companions and saved pet data.
 */
public final class GameTestSupport {
    private GameTestSupport() {}

    public static CompanionEntity companion(Game game, int slot) {
        for (CompanionEntity ce : companions(game)) {
            if (ce.getSlot() == slot) return ce;
        }
        // Returns null when no owned companion has that slot; if two share a slot, the first in
        // world order wins.
        return null;
    }

    public static List<CompanionEntity> companions(Game game) {
        List<CompanionEntity> out = new ArrayList<>();
        for (class_1297 e : game.player().method_51469().method_27909()) {
            // equals is called on the player's UUID, so a companion whose owner is null is skipped
            // rather than failing.
            if (e instanceof CompanionEntity ce && game.player().method_5667().equals(ce.getOwnerUuid())) out.add(ce);
        }
        return out;
    }

    public static PetDataState state(Game game) {
        return PetDataState.get(game.server());
    }

    public static String uuid(Game game) {
        return game.player().method_5845();
    }

    /** Runs each console line in turn and returns everything printed. */
    public static List<String> run(Game game, String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(game.run(line));
        return out;
    }
}
