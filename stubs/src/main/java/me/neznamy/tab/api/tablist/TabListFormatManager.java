// Stand-in for TAB's API: a player's tab-list prefix, name and suffix.
package me.neznamy.tab.api.tablist;

import me.neznamy.tab.api.TabPlayer;

public final class TabListFormatManager {
    public void setPrefix(TabPlayer player, String prefix) { player.set("list-prefix", prefix); }
    public void setName(TabPlayer player, String name) { player.set("list-name", name); }
    public void setSuffix(TabPlayer player, String suffix) { player.set("list-suffix", suffix); }
}
