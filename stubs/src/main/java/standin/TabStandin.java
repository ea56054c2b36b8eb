// Stand-in for the TAB plugin: serves TabAPI while enabled, loads each joining player into it and
// fires TAB's events; the console's tab line prints each player's values.
package standin;

import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;
import me.neznamy.tab.api.event.player.PlayerLoadEvent;
import me.neznamy.tab.api.event.plugin.TabLoadEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TabStandin extends JavaPlugin implements Listener {
    private final TabAPI api = new TabAPI();

    @Override
    public void onEnable() {
        TabAPI.setInstance(api);
        Bukkit.getOnlinePlayers().forEach(this::load);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        TabAPI.setInstance(null);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        load(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        api.removePlayer(event.getPlayer().getUniqueId());
    }

    private void load(Player player) {
        TabPlayer tabPlayer = new TabPlayer(player.getUniqueId(), player.getName());
        api.addPlayer(tabPlayer);
        api.getEventBus().fire(new PlayerLoadEvent(tabPlayer));
    }

    /** "tab" prints each player's values; "tab reload" drops them, as TAB's reload does, and fires TabLoadEvent. */
    static void console(String[] words) {
        TabAPI api = TabAPI.getInstance();
        if (words.length > 1 && words[1].equals("reload")) {
            api.getOnlinePlayers().forEach(player -> api.addPlayer(new TabPlayer(player.getUniqueId(), player.getName())));
            api.getEventBus().fire(new TabLoadEvent());
            return;
        }
        api.getOnlinePlayers().forEach(player -> StandinServer.print("[tab " + player.getName() + "] " + player));
    }
}
