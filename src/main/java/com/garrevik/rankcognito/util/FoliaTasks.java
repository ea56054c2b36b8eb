package com.garrevik.rankcognito.util;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs work on the schedulers that Paper and Folia both serve: the player's own entity scheduler,
 * the global region scheduler and the async scheduler.
 */
public final class FoliaTasks {

    /**
     * Probed once when the class loads, so every call sees the same answer for the life of the
     * server.
     */
    private static final boolean FOLIA = detectFolia();

    private FoliaTasks() {
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    /**
     * Runs on the next tick on the thread that owns the player; dropped if the player has left.
     */
    public static void runForPlayer(Plugin plugin, Player player, Runnable task) {
        runForPlayerDelayed(plugin, player, 1L, task);
    }

    /**
     * The entity scheduler needs a delay of at least one tick.
     */
    public static void runForPlayerDelayed(Plugin plugin, Player player, long ticks, Runnable task) {
        // A zero or negative delay becomes one tick. With no retired callback, a task for a player
        // who left first never runs. The returned flag is ignored.
        player.getScheduler().execute(plugin, task, null, Math.max(1L, ticks));
    }

    public static void runGlobal(Plugin plugin, Runnable task) {
        Bukkit.getGlobalRegionScheduler().execute(plugin, task);
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        // The task handle is discarded, so the work cannot cancel itself.
        Bukkit.getAsyncScheduler().runNow(plugin, scheduledTask -> task.run());
    }

    private static boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
