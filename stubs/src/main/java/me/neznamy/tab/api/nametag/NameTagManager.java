// Stand-in for TAB's API: a player's name-tag prefix and suffix, and whether TAB's team handling is paused.
package me.neznamy.tab.api.nametag;

import me.neznamy.tab.api.TabPlayer;

public final class NameTagManager {
    public void setPrefix(TabPlayer player, String prefix) { player.set("tag-prefix", prefix); }
    public void setSuffix(TabPlayer player, String suffix) { player.set("tag-suffix", suffix); }
    public void pauseTeamHandling(TabPlayer player) { player.set("team-handling", "paused"); }
    public void resumeTeamHandling(TabPlayer player) { player.set("team-handling", null); }
}
