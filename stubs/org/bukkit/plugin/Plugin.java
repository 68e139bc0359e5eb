// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
}
