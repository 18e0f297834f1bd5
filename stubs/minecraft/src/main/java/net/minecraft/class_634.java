/*
 * Stand-in for Minecraft's client network handler (intermediary net.minecraft.class_634), not game
 * code: the player list, which holds the local player only.
 */
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_634 {
    private final Map<UUID, class_640> playerList = new ConcurrentHashMap<>();

    class_634(class_746 player) {
        playerList.put(player.method_5667(), new class_640());
    }

    /** The list entry of that player, or null. */
    public class_640 method_2871(UUID uuid) { return playerList.get(uuid); }
}
