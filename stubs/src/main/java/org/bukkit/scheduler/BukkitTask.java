// Stand-in for the Paper API: a task handed to the BukkitScheduler.
package org.bukkit.scheduler;

public interface BukkitTask {
}
