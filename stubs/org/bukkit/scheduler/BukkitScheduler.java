// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Counts in ticks, 20 to a second. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
