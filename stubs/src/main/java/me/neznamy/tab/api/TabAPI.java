// Stand-in for TAB's API: the players TAB knows, its managers and its event bus, served while
// the TAB stand-in plugin (standin.TabStandin) is enabled.
package me.neznamy.tab.api;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.neznamy.tab.api.event.EventBus;
import me.neznamy.tab.api.nametag.NameTagManager;
import me.neznamy.tab.api.tablist.TabListFormatManager;

public final class TabAPI {
    private static TabAPI instance;

    private final Map<UUID, TabPlayer> players = new ConcurrentHashMap<>();
    private final EventBus eventBus = new EventBus();
    private final NameTagManager nameTagManager = new NameTagManager();
    private final TabListFormatManager tabListFormatManager = new TabListFormatManager();

    public static TabAPI getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TAB is not loaded");
        }
        return instance;
    }

    public static void setInstance(TabAPI api) { instance = api; }

    public TabPlayer getPlayer(UUID id) { return players.get(id); }
    public Collection<TabPlayer> getOnlinePlayers() { return players.values(); }
    /**
     * TAB's real API has no way to add or remove players, because TAB tracks them itself.
     */
    public void addPlayer(TabPlayer player) { players.put(player.getUniqueId(), player); }
    public void removePlayer(UUID id) { players.remove(id); }
    public EventBus getEventBus() { return eventBus; }
    public NameTagManager getNameTagManager() { return nameTagManager; }
    public TabListFormatManager getTabListFormatManager() { return tabListFormatManager; }
}
