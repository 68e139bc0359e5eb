// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
