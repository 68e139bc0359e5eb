// Stand-in for the Bukkit API, which no registry serves; kept out of the jar.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    boolean isOp();
    boolean hasPermission(String permission);
    boolean isOnline();
    boolean isFlying();
    boolean isGliding();
    void kickPlayer(String message);
    Spigot spigot();

    /** Chat components for the player. */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);
    }
}
