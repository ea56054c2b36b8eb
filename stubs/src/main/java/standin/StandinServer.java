// Stand-in for a Paper server: loads a plugin jar as Paper does, ticks 20 times a second on one
// server thread, runs async tasks on another, and reads console lines (README.md lists them).
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class StandinServer implements Server, BukkitScheduler, GlobalRegionScheduler, AsyncScheduler {
    private interface Action {
        void run() throws Exception;
    }

    private record Task(long due, Plugin plugin, Runnable run) {
    }

    private final File folder;
    private final String pluginPath;
    private final List<String> standins;
    /**
     * Keyed by lower-cased name in a sorted map, so getOnlinePlayers and the list line give
     * players in name order, unlike Paper, which keeps them in join order.
     */
    private final Map<String, Player> players = new ConcurrentSkipListMap<>();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor();
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private final Thread thread = new Thread(this::tickLoop, "Server thread");
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { print("[to console] " + plain(message)); }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public String getName() { return "console"; }
    };
    private volatile PluginManager pluginManager = new PluginManager();
    private volatile boolean running = true;
    private long tick;

    /** Starts a server working in the folder, with the stand-in plugins named (TAB, LuckPerms, PlaceholderAPI) and the plugin jar. */
    public StandinServer(File folder, String pluginPath, String... standins) {
        this.folder = folder;
        this.pluginPath = pluginPath;
        this.standins = List.of(standins);
        Bukkit.setServer(this);
        thread.start();
        onServerThread(this::enablePlugins);
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."), args[0], Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && server.running; line = in.readLine()) {
            if (!line.isBlank()) {
                server.console(line);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Prints a line of the server's output and records it for printed(). */
    public static void print(String line) {
        System.out.println(line);
        ((StandinServer) Bukkit.getServer()).printed.add(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Every line printed so far. */
    public List<String> printed() {
        return printed;
    }

    /** Runs one console line; wait lets ticks pass, the others run on the server thread. */
    public void console(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("wait")) {
            waitTicks(Long.parseLong(words[1]));
        } else if (words[0].equals("stop")) {
            stop();
        } else {
            String[] parts = line.trim().split(" +", 3);
            onServerThread(() -> run(words, parts.length > 2 ? parts[2] : ""));
        }
    }

    /** Disables the plugins and ends the server thread. */
    public void stop() {
        if (running) {
            onServerThread(this::disablePlugins);
            running = false;
            async.shutdown();
            try {
                thread.join();
                async.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run(String[] words, String text) throws Exception {
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], words.length > 2 && words[2].equals("op"));
                players.put(words[1].toLowerCase(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1].toLowerCase());
                player.setOnline(false);
            }
            case "cmd" -> {
                CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                String label = words[2].startsWith("/") ? words[2].substring(1) : words[2];
                PluginCommand command = pluginManager.getCommand(label);
                if (command == null) {
                    sender.sendMessage(Component.text("Unknown command: /" + label));
                } else {
                    command.execute(sender, label, Arrays.copyOfRange(words, 3, words.length));
                }
            }
            case "chat" -> {
                Player player = player(words[1]);
                AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
                // The chat event is fired here on the server thread, unlike Paper, which fires
                // AsyncChatEvent off the main thread, so handlers that only work off the main
                // thread are not exercised here.
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    print("[chat] " + plain(event.renderer().render(player, player.displayName(), event.message(), console)));
                }
            }
            case "gamemode" -> {
                Player player = player(words[1]);
                PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(player, GameMode.valueOf(words[2].toUpperCase()));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    player.setGameMode(event.getNewGameMode());
                }
            }
            case "perm" -> player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "list" -> players.values().forEach(player -> {
                Team team = scoreboardManager.getMainScoreboard().getEntryTeam(player.getName());
                print("[list] " + player.getName() + " display='" + plain(player.displayName()) + "' list='" + plain(player.playerListName())
                        + "' team=" + (team == null ? "none" : team.getName() + " prefix='" + plain(team.prefix()) + "' suffix='" + plain(team.suffix()) + "'"));
            });
            case "reload" -> {
                disablePlugins();
                enablePlugins();
            }
            case "tab" -> TabStandin.console(words);
            case "papi" -> PlaceholderApiStandin.console(player(words[1]), text);
            default -> print("Unknown line: " + String.join(" ", words));
        }
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    /** Loads the stand-in plugins named, then the plugin jar in its own class loader, and enables them in that order. */
    private void enablePlugins() throws Exception {
        pluginManager = new PluginManager();
        for (String name : standins) {
            JavaPlugin plugin = switch (name) {
                case "TAB" -> new TabStandin();
                case "LuckPerms" -> new LuckPermsStandin();
                case "PlaceholderAPI" -> new PlaceholderApiStandin();
                default -> throw new IllegalArgumentException("No stand-in plugin " + name);
            };
            load(plugin, new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName()), null);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(pluginPath).toURI().toURL()}, getClass().getClassLoader());
        try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            PluginDescriptionFile description = new PluginDescriptionFile(reader);
            load((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(), description, loader);
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            setEnabled(plugin, true);
        }
    }

    private void load(JavaPlugin plugin, PluginDescriptionFile description, URLClassLoader loader) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        pluginManager.addPlugin(plugin);
    }

    private void disablePlugins() {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            setEnabled(plugins.get(i), false);
        }
    }

    private static void setEnabled(Plugin plugin, boolean enabled) {
        PluginDescriptionFile description = plugin.getDescription();
        print("[INFO] " + (enabled ? "Enabling " : "Disabling ") + description.getName() + " v" + description.getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(enabled);
        } catch (Throwable throwable) {
            report(throwable);
        }
    }

    private static void report(Throwable throwable) {
        print("[SEVERE] " + throwable);
        throwable.printStackTrace();
    }

    /** Runs the task on the server thread after the delay in ticks, while its plugin (if any) is enabled. */
    public void schedule(Plugin plugin, long delay, Runnable run) {
        synchronized (tasks) {
            tasks.add(new Task(tick + delay, plugin, run));
        }
    }

    private void onServerThread(Action action) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        schedule(null, 0, () -> {
            try {
                action.run();
            } catch (Exception exception) {
                report(exception);
            } finally {
                done.complete(null);
            }
        });
        done.join();
    }

    private void tickLoop() {
        while (running) {
            List<Task> due = new ArrayList<>();
            synchronized (tasks) {
                long now = tick + 1;
                tasks.removeIf(task -> task.due() <= now && due.add(task));
            }
            for (Task task : due) {
                // Tasks of a plugin that has been disabled stay queued and are skipped only when
                // they come due, unlike Bukkit, which cancels a plugin's tasks as the plugin is
                // disabled.
                if (task.plugin() == null || task.plugin().isEnabled()) {
                    try {
                        task.run().run();
                    } catch (Throwable throwable) {
                        report(throwable);
                    }
                }
            }
            synchronized (tasks) {
                tick++;
                tasks.notifyAll();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                return;
            }
        }
    }

    private void waitTicks(long count) {
        synchronized (tasks) {
            long target = tick + count;
            while (tick < target && running) {
                try {
                    tasks.wait();
                } catch (InterruptedException exception) {
                    return;
                }
            }
        }
    }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * Only an exact name matches, ignoring case, unlike Paper, which also accepts a name prefix of
     * an online player when no exact name matches.
     */
    @Override public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return this; }
    @Override public AsyncScheduler getAsyncScheduler() { return this; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    /**
     * Always false here, unlike Paper, which reports the server's online-mode setting.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public String getName() { return "Paper stand-in"; }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        schedule(plugin, 1, task);
        return new BukkitTask() { };
    }

    @Override
    public void execute(Plugin plugin, Runnable run) {
        schedule(plugin, 1, run);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask() { };
        // Every async task shares one single-thread executor, so they run one at a time in
        // submission order, unlike Paper's async scheduler, which runs them on a thread pool.
        async.execute(() -> task.accept(scheduled));
        return scheduled;
    }
}
