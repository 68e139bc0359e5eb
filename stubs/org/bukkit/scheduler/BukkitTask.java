// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.scheduler;

public interface BukkitTask {
}
