// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    int broadcastMessage(String message);
    Player getPlayer(UUID id);
    Player getPlayer(String name);
}
