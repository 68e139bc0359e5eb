// Stand-in for a player on a Minecraft server, which no registry here serves (see ConsoleServer).
// Not in the jar.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

class StandInPlayer implements Player {
    private final ConsoleServer server;
    private final String name;
    private final boolean op;
    private final UUID id;
    Location location = new Location(0, 64, 0);

    StandInPlayer(ConsoleServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        // An offline-mode server derives the id from the name, so it stays the same on a rejoin.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }
    @Override
    public UUID getUniqueId() { return id; }
    @Override
    public Location getLocation() { return location.clone(); }
    @Override
    public boolean isOp() { return op; }
    /** As for a permission that no plug-in declares: ops only. */
    @Override
    public boolean hasPermission(String permission) { return op; }
    @Override
    public boolean isOnline() { return server.getPlayer(name) == this; }
    @Override
    public boolean isFlying() { return false; }
    @Override
    public boolean isGliding() { return false; }
    @Override
    public boolean isOnGround() { return true; }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        server.out.printf("* %s teleported to %.1f %.1f %.1f%n", name, to.getX(), to.getY(), to.getZ());
        return true;
    }

    @Override
    public void kickPlayer(String message) {
        server.out.println("* " + name + " kicked: " + ChatColor.stripColor(message));
        server.quit(this);
    }

    /** Prints a component's text, then its hover and its click. */
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                for (BaseComponent component : components) {
                    String text = component.toPlainText();
                    HoverEvent hover = component.getHoverEvent();
                    if (hover != null) {
                        text += " (hover: " + BaseComponent.toPlainText(hover.getValue()).replace("\n", " | ") + ")";
                    }
                    ClickEvent click = component.getClickEvent();
                    if (click != null) {
                        text += " (click: " + click.getValue() + ")";
                    }
                    StandInPlayer.this.sendMessage(text);
                }
            }
        };
    }
}
