// Stand-in for a Minecraft server, which no registry here serves: it loads the plug-in through
// plugin.yml as a real server does and lets a person at a terminal play the players and the
// console, one line at a time (see README.md). Not in the jar.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
    final PrintStream out;
    private final JavaPlugin plugin;
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final List<Consumer<Object>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("console", message); }
        @Override
        public String getName() { return "console"; }
    };

    /** Loads the plug-in named by plugin.yml and enables it; all it prints goes to out. */
    public ConsoleServer(PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] " + record.getMessage()); }
            @Override
            public void flush() { }
            @Override
            public void close() { }
        });
        plugin.init(this, description);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new PrintStream(System.out, true, "UTF-8"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = in.readLine();
        while (line != null && server.run(line)) {
            line = in.readLine();
        }
        server.stop();
    }

    /** Carries out one console line, then runs one tick; false for stop. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "stop":
                    return false;
                case "join":
                    join(words[1], words.length > 2 && words[2].equals("op"));
                    break;
                case "quit":
                    quit(player(words[1]));
                    break;
                case "move":
                    move(player(words[1]), new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                    break;
                case "hit":
                    fire(new EntityDamageByEntityEvent(player(words[1]), player(words[2])));
                    break;
                case "tick":
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        tick();
                    }
                    break;
                case "as":
                    dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                    break;
                case "":
                    break;
                default:
                    dispatch(console, words);
            }
        } catch (RuntimeException e) {
            out.println("? " + line + ": " + e);
        }
        tick();
        return true;
    }

    public void stop() {
        plugin.onDisable();
    }

    void print(String name, String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op);
        online.put(name, player);
        out.println("* " + name + " joined");
        fire(new PlayerJoinEvent(player));
    }

    void quit(StandInPlayer player) {
        online.remove(player.getName());
        out.println("* " + player.getName() + " left");
        fire(new PlayerQuitEvent(player));
    }

    private void move(StandInPlayer player, Location to) {
        Location from = player.location;
        fire(new PlayerMoveEvent(player, from.clone(), to.clone()));
        // A teleport made during the event wins over the move.
        if (player.location == from) {
            player.location = to;
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void fire(Object event) {
        for (Consumer<Object> handler : handlers) {
            handler.accept(event);
        }
    }

    private void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due == tick) {
                task.runnable.run();
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here. Bukkit also registers the listener's non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(event -> {
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return runTaskTimer(owner, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return runTaskTimer(owner, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public PluginManager getPluginManager() { return this; }
    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public int broadcastMessage(String message) {
        online.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // An exact, case-sensitive lookup in this stub, unlike Bukkit, whose getPlayer(String)
        // also matches a case-insensitive name prefix.
        return online.get(name);
    }

    private static class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }
}
