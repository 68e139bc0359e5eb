// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
}
