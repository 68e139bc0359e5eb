// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;

    /** What a real server hands the plug-in as it loads it: the server, plugin.yml and its commands. */
    public final void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
        description.getCommands().forEach((name, properties) ->
            commands.put(name, new PluginCommand(name, String.valueOf(properties.get("usage")))));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final Server getServer() { return server; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
}
