/*
 * Routes the mkb command to status, enable, disable, restart or teleport actions, which read or
 * change the single enabled flag held on the plugin instance passed to the constructor. The first
 * argument is lowercased, so "ON" and "on" both match, and a bare /mkb shows the status. An
 * unknown word gets a red hint and a false return.
 */
package org.melrozo.mknockback;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor {
    private final Mknockback plugin;

    public CommandHandler(Mknockback plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The plugin registers this executor only for mkb, but the name check stops it from acting
        // if it is ever attached to another command.
        if (!command.getName().equalsIgnoreCase("mkb")) {
            return false;
        }

        if (args.length == 0) {
            showStatus(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "status":
                showStatus(sender);
                break;
            case "on":
                enablePlugin(sender);
                break;
            case "off":
                disablePlugin(sender);
                break;
            case "restart":
                restartPlugin(sender);
                break;
            case "tp":
                // The click on an admin alert. Without a name, or from the console, it falls
                // through to the unknown-subcommand answer.
                if (sender instanceof Player && args.length > 1) {
                    // getPlayer looks the name up among online players and can return null;
                    // teleportAdminToPlayer checks for null and then does nothing.
                    plugin.teleportAdminToPlayer((Player) sender, plugin.getServer().getPlayer(args[1]));
                    break;
                }
            default:
                sender.sendMessage(ChatColor.RED + "未知命令！使用: /mkb [status|on|off|restart]");
                // Returning false also makes Bukkit print the usage text declared for the command,
                // after this red line.
                return false;
        }

        return true;
    }

    private void showStatus(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Mknockback 插件状态 ===");
        sender.sendMessage(ChatColor.GREEN + "版本: " + plugin.getDescription().getVersion());
        // The flag is read on each call, so this shows the result of the latest on, off or
        // restart.
        sender.sendMessage(ChatColor.GREEN + "状态: " + (plugin.isPluginEnabled() ? ChatColor.GREEN + "启用" : ChatColor.RED + "禁用"));
        sender.sendMessage(ChatColor.GOLD + "========================");
        sender.sendMessage(ChatColor.YELLOW + "使用指令:");
        sender.sendMessage(ChatColor.YELLOW + "/mkb on - 启用插件");
        sender.sendMessage(ChatColor.YELLOW + "/mkb off - 禁用插件");
        sender.sendMessage(ChatColor.YELLOW + "/mkb restart - 重启插件");
    }

    private void enablePlugin(CommandSender sender) {
        // Repeating "on" while already enabled leaves the flag alone, so no extra enabled line
        // reaches the server log.
        if (plugin.isPluginEnabled()) {
            sender.sendMessage(ChatColor.YELLOW + "插件已经是启用状态！");
            return;
        }
        
        plugin.setPluginEnabled(true);
        sender.sendMessage(ChatColor.GREEN + "Mknockback 插件已启用！");
    }

    private void disablePlugin(CommandSender sender) {
        if (!plugin.isPluginEnabled()) {
            sender.sendMessage(ChatColor.YELLOW + "插件已经是禁用状态！");
            return;
        }
        
        plugin.setPluginEnabled(false);
        sender.sendMessage(ChatColor.RED + "Mknockback 插件已禁用！");
    }

    private void restartPlugin(CommandSender sender) {
        // Both setter calls log a line, so the console shows disabled then enabled, and the flag
        // always ends true even if it was off before. Violation counts and movement data are not
        // touched.
        sender.sendMessage(ChatColor.GOLD + "正在重启 Mknockback 插件...");
        
        // 先禁用
        plugin.setPluginEnabled(false);
        
        // 然后启用
        plugin.setPluginEnabled(true);
        
        sender.sendMessage(ChatColor.GREEN + "Mknockback 插件重启完成！");
    }
}
