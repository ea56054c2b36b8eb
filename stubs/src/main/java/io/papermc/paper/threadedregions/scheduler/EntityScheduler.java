// Stand-in for the Paper API: runs tasks for one player on the thread that owns that player.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import standin.StandinServer;

public final class EntityScheduler {
    private final Player player;

    public EntityScheduler(Player player) {
        this.player = player;
    }

    /**
     * Runs the task after the delay in ticks if the player is still online, else the
     * retired task when one is given. Returns false, scheduling nothing, for a player already gone.
     */
    public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
        if (!player.isOnline()) {
            return false;
        }
        ((StandinServer) Bukkit.getServer()).schedule(plugin, delay, () -> {
            if (player.isOnline()) {
                run.run();
            } else if (retired != null) {
                retired.run();
            }
        });
        return true;
    }
}
