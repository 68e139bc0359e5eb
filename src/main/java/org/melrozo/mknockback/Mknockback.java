/*
 * Tracks every player's last position and movement from move events, sends players back when one
 * move jumps too far, and alerts online admins with a clickable teleport link. Per-player state
 * sits in three concurrent collections keyed by UUID: movement data, accumulated violation points
 * and the admin set. onEnable must run first to register the listeners, the mkb executor and a
 * once-a-minute cleanup. The damage and move handlers return at once while the enabled flag is
 * false; join and quit still run. Quit drops a player from all three collections and onDisable
 * empties them.
 */
package org.melrozo.mknockback;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Mknockback extends JavaPlugin implements Listener {
    /**
     * Set in onEnable; getInstance returns null until then.
     */
    private static Mknockback instance;
    /**
     * Starts true on every load and is not saved, so a restarted server comes back enabled.
     */
    private boolean pluginEnabled = true;
    
    // 玩家数据存储
    private final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();
    
    // 违规记录
    private final Map<UUID, Integer> violationCountMap = new ConcurrentHashMap<>();
    /**
     * Filled only on join, so a player who gains the permission while online is not alerted until
     * they rejoin.
     */
    private final Set<UUID> admins = ConcurrentHashMap.newKeySet();
    
    // 配置参数
    private static final String DEVELOPER_NAME = "ExampleDev";
    /**
     * Counts points, not events: a move over 8 blocks adds 1 and one over 15 adds 2, so one
     * 20-block jump plus one 10-block jump reaches 3.
     */
    private static final int MAX_VIOLATIONS = 3;
    /**
     * Both distances are in blocks, measured over a single move event.
     */
    private static final double SUSPICIOUS_DISTANCE = 8.0;
    private static final double EXTREME_DISTANCE = 15.0;

    @Override
    public void onEnable() {
        instance = this;
        
        // 注册事件监听器
        getServer().getPluginManager().registerEvents(this, this);
        // The mkb command must be declared in the plugin descriptor, since getCommand returns null
        // for undeclared commands.
        getCommand("mkb").setExecutor(new CommandHandler(this));
        
        // 启动定时清理任务
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs on the main thread every 1200 ticks (20 ticks a second times 60), the first
                // run one minute after enabling.
                cleanupData();
            }
        }.runTaskTimer(this, 20 * 60, 20 * 60); // 每分钟清理一次
        
        getLogger().info("=====================================");
        getLogger().info("Mknockback Plugin Loaded!");
        getLogger().info("Version: " + getDescription().getVersion());
        getLogger().info("Fixing knockback issues for 1.12-1.16");
        getLogger().info("=====================================");
    }

    @Override
    public void onDisable() {
        // Clearing here means a reload starts every player at zero violation points.
        playerDataMap.clear();
        violationCountMap.clear();
        admins.clear();
        getLogger().info("Mknockback Plugin Disabled!");
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!pluginEnabled) return;
        // Only direct player-on-player hits pass; an arrow's damager is the projectile, not a
        // Player.
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) return;
        
        Player victim = (Player) event.getEntity();
        Player attacker = (Player) event.getDamager();
        
        // 获取玩家数据
        PlayerData victimData = getPlayerData(victim);
        
        // 服务器端验证玩家位置
        Location predictedLocation = predictPlayerLocation(victimData);
        if (predictedLocation != null) {
            Location serverLocation = victim.getLocation();
            double distance = predictedLocation.distance(serverLocation);
            
            // Example: a stored move of (0.3, 0, 0) recorded 200 ms ago gives 4 ticks and an
            // offset of (1.2, 0, 0); the victim is teleported only if the server location is more
            // than 1.5 blocks from the stored location plus that offset.
            if (distance > 1.5) { // 如果预测位置与服务器位置差距较大
                victim.teleport(predictedLocation); // 传送到预测位置
                
                getServer().getScheduler().runTaskLater(this, () -> {
                    // 空任务
                }, 1L);
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!pluginEnabled) return;
        Player player = event.getPlayer();
        
        Location from = event.getFrom();
        Location to = event.getTo();
        
        // 只处理位置发生显著变化的情况
        if (from.distanceSquared(to) < 0.01) return;
        
        // 获取或创建玩家数据
        PlayerData playerData = getPlayerData(player);
        // This timestamp is what predictPlayerLocation measures age from and what cleanupData
        // compares against.
        playerData.updatePosition(to, System.currentTimeMillis());
        
        // 计算移动向量
        Vector movement = to.toVector().subtract(from.toVector());
        // The vector covers one move event; predictPlayerLocation treats it as the movement of one
        // tick.
        playerData.setMovementVector(movement);
        
        // 检查可疑移动
        checkSuspiciousMovement(player, from, to);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        // 初始化玩家数据
        getPlayerData(player);
        
        // 检查是否为开发者
        if (player.getName().equals(DEVELOPER_NAME)) {
            getServer().broadcastMessage(ChatColor.GOLD + "" + ChatColor.BOLD + 
                "开发者 " + ChatColor.AQUA + DEVELOPER_NAME + ChatColor.GOLD + 
                "" + ChatColor.BOLD + " 来了！");
        }
        
        // 检查管理员权限
        if (player.hasPermission("mknockback.admin") || player.isOp()) {
            // Checked once at join; losing the permission later does not remove the player until
            // they quit.
            admins.add(playerUUID);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        
        // 清理玩家数据
        playerDataMap.remove(playerUUID);
        // Violation points do not carry over a reconnect.
        violationCountMap.remove(playerUUID);
        admins.remove(playerUUID);
    }

    private PlayerData getPlayerData(Player player) {
        UUID playerUUID = player.getUniqueId();
        // The location and time at the first lookup seed the entry, and its movement vector starts
        // as zero.
        return playerDataMap.computeIfAbsent(playerUUID, 
            uuid -> new PlayerData(player.getLocation(), System.currentTimeMillis()));
    }

    private Location predictPlayerLocation(PlayerData playerData) {
        if (playerData == null) return null;
        
        long timeDiff = System.currentTimeMillis() - playerData.getLastUpdateTime();
        // More than 500 ms without a recorded move yields null, so the damage handler skips
        // correction for a player who has stood still that long.
        if (timeDiff > 500) return null; // 超过500ms认为数据过期
        
        if (playerData.getMovementVector() == null) return playerData.getLastLocation().clone();
        
        // 基于移动向量预测位置
        double timeFactor = timeDiff / 50.0; // 转换为tick
        Vector predictedOffset = playerData.getMovementVector().clone().multiply(timeFactor);
        
        // Location.add changes the object it is called on, so cloning keeps the stored location
        // intact.
        return playerData.getLastLocation().clone().add(predictedOffset);
    }

    private void checkSuspiciousMovement(Player player, Location from, Location to) {
        double distance = from.distance(to);
        
        // 检查异常位移
        if (distance > SUSPICIOUS_DISTANCE) {
            // Example: a 10-block move is level 1, a 16-block move level 2, and exactly 15 blocks
            // stays level 1 because the test is strictly greater.
            int violationLevel = 1;
            if (distance > EXTREME_DISTANCE) {
                violationLevel = 2;
            }
            
            handleViolation(player, from, to, violationLevel, distance);
        }
        
        // 非飞行、非滑翔且不在地面时检查方块穿透
        if (!player.isFlying() && !player.isGliding() && !player.isOnGround()) {
            checkFallThrough(player, to);
        }
    }

    private void handleViolation(Player player, Location from, Location to, int violationLevel, double distance) {
        UUID playerUUID = player.getUniqueId();
        // Points pile up across moves and reset only on reaching MAX_VIOLATIONS, on quit or on
        // disable.
        int currentViolations = violationCountMap.getOrDefault(playerUUID, 0);
        currentViolations += violationLevel;
        violationCountMap.put(playerUUID, currentViolations);
        
        // 记录违规
        getLogger().warning("Player " + player.getName() + " violation detected! " +
                          "Distance: " + String.format("%.2f", distance) + " blocks, " +
                          "Level: " + violationLevel + ", Total violations: " + currentViolations);
        
        // 发送管理员提醒
        sendAdminAlert(player, from, to, violationLevel, distance, currentViolations);
        
        // 传送玩家到原位置
        player.teleport(from);
        
        // 如果违规次数达到上限，踢出玩家
        if (currentViolations >= MAX_VIOLATIONS) {
            // The kick waits for the next server tick rather than happening inside the move event;
            // the count is removed now, so a further violation before that tick starts a fresh
            // total.
            getServer().getScheduler().runTask(this, () -> {
                player.kickPlayer(ChatColor.RED + "击退检查出错，请联系管理员。");
            });
            violationCountMap.remove(playerUUID);
        }
    }

    private void sendAdminAlert(Player player, Location from, Location to, int violationLevel, double distance, int totalViolations) {
        String alertMessage = ChatColor.RED + "[MKnockback] " + 
                             ChatColor.YELLOW + player.getName() + 
                             ChatColor.WHITE + " 可疑行为 " + 
                             ChatColor.GOLD + "(等级: " + violationLevel + ") " +
                             ChatColor.WHITE + "距离: " + String.format("%.2f", distance) + "格 " +
                             ChatColor.RED + "[点击传送]";
        
        String hoverText = ChatColor.GOLD + "玩家: " + player.getName() + "\n" +
                          ChatColor.YELLOW + "违规等级: " + violationLevel + "\n" +
                          ChatColor.GREEN + "距离: " + String.format("%.2f", distance) + "格\n" +
                          ChatColor.BLUE + "总违规: " + totalViolations + "次\n" +
                          ChatColor.WHITE + "点击传送至玩家位置";
        
        // The hover takes components, which every server from 1.12 on understands.
        TextComponent alert = new TextComponent(TextComponent.fromLegacyText(alertMessage));
        alert.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(hoverText)));
        // Clicking runs /mkb tp with the player's name as the admin, which the command's tp case
        // turns into a teleport.
        alert.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mkb tp " + player.getName()));
        
        // 发送给所有管理员
        for (UUID adminUUID : admins) {
            Player admin = getServer().getPlayer(adminUUID);
            // An admin entry can outlive the player being reachable, so each UUID is looked up and
            // checked again.
            if (admin != null && admin.isOnline()) {
                admin.spigot().sendMessage(alert);
                // Shows the destination of the rolled-back move, to one decimal place, not where
                // the player ends up.
                admin.sendMessage(ChatColor.GRAY + "位置: X:" + String.format("%.1f", to.getX()) + 
                                 " Y:" + String.format("%.1f", to.getY()) + 
                                 " Z:" + String.format("%.1f", to.getZ()));
            }
        }
    }

    private void checkFallThrough(Player player, Location location) {
        // 暂无检测逻辑
    }

    private void cleanupData() {
        long currentTime = System.currentTimeMillis();
        // 300000 ms is five minutes; an idle online player's entry is dropped too and is recreated
        // at their current location by the next event that needs it.
        playerDataMap.entrySet().removeIf(entry -> 
            currentTime - entry.getValue().getLastUpdateTime() > 300000); // 5分钟无活动删除数据
    }

    // 获取插件实例
    public static Mknockback getInstance() {
        // Null before onEnable has run.
        return instance;
    }
    
    // 启用状态的读取与设置
    public boolean isPluginEnabled() {
        return pluginEnabled;
    }
    
    public void setPluginEnabled(boolean enabled) {
        // Logs on every call, even when the value does not change.
        this.pluginEnabled = enabled;
        getLogger().info("Mknockback plugin " + (enabled ? "enabled" : "disabled"));
    }
    
    public void teleportAdminToPlayer(Player admin, Player target) {
        // If either player is null or offline, nothing happens and no message is sent.
        if (admin != null && target != null && admin.isOnline() && target.isOnline()) {
            admin.teleport(target.getLocation());
            admin.sendMessage(ChatColor.GREEN + "已传送至 " + target.getName() + " 的位置");
        }
    }

    // 玩家数据类
    private static class PlayerData {
        /**
         * Copied at construction and on each update, so later changes to the event's Location
         * object do not reach it.
         */
        private Location lastLocation;
        private long lastUpdateTime;
        private Vector movementVector;
        
        public PlayerData(Location lastLocation, long lastUpdateTime) {
            this.lastLocation = lastLocation.clone();
            this.lastUpdateTime = lastUpdateTime;
            // A zero vector makes a prediction before any recorded move equal the stored location.
            this.movementVector = new Vector(0, 0, 0);
        }
        
        public void updatePosition(Location newLocation, long updateTime) {
            this.lastLocation = newLocation.clone();
            this.lastUpdateTime = updateTime;
        }
        
        public Location getLastLocation() { return lastLocation; }
        public long getLastUpdateTime() { return lastUpdateTime; }
        public Vector getMovementVector() { return movementVector; }
        /**
         * Stores the given vector as is; predictPlayerLocation clones it before scaling.
         */
        public void setMovementVector(Vector movementVector) { this.movementVector = movementVector; }
    }
}
