// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
