/*
 * Masks a player through one team on the server's main scoreboard and through the player's list
 * and display names. ensureTeam finds the team by the configured name, registers it only when
 * missing, and caches it in hiddenTeam. apply calls ensureTeam first, but clear does not, so clear
 * before any apply only resets the names. Team prefix and suffix are shared by every entry, so
 * each apply overwrites them with that player's stored values.
 */
package com.garrevik.rankcognito.mask;

import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.util.Components;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class ScoreboardTeamMask {

    private final PluginConfig config;
    /**
     * Null until ensureTeam runs.
     */
    private Team hiddenTeam;

    public ScoreboardTeamMask(PluginConfig config) {
        this.config = config;
    }

    /**
     * A team that already has the configured name is reused unchanged, so the friendly-invisibles
     * setting is only applied to a team this method registers.
     */
    public void ensureTeam() {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team existing = scoreboard.getTeam(config.teamName());
        if (existing != null) {
            hiddenTeam = existing;
            return;
        }
        hiddenTeam = scoreboard.registerNewTeam(config.teamName());
        hiddenTeam.setCanSeeFriendlyInvisibles(false);
    }

    public void apply(Player player, HiddenState state) {
        ensureTeam();
        Component prefix = state.maskPrefix();
        Component suffix = state.maskSuffix();
        hiddenTeam.prefix(prefix);
        hiddenTeam.suffix(suffix);
        String entry = player.getName();
        // Entries are player names, and a name can be on only one team, so any other team holding
        // it is left first.
        Team current = scoreboard().getEntryTeam(entry);
        if (current != null && current != hiddenTeam) {
            current.removeEntry(entry);
        }
        if (!hiddenTeam.hasEntry(entry)) {
            hiddenTeam.addEntry(entry);
        }
        // For example, prefix "[M] ", name "Alex" and an empty suffix give "[M] Alex" in both the
        // tab list and the display name.
        Component display = prefix.append(Component.text(player.getName())).append(suffix);
        player.playerListName(display);
        player.displayName(display);
    }

    public void clear(Player player) {
        String entry = player.getName();
        if (hiddenTeam != null && hiddenTeam.hasEntry(entry)) {
            hiddenTeam.removeEntry(entry);
        }
        // Passing null resets both names to their defaults.
        player.playerListName(null);
        player.displayName(null);
    }

    public Component maskPrefixFor(HiddenState state) {
        return state.maskPrefix();
    }

    public String maskPrefixPlain(HiddenState state) {
        return Components.plain(state.maskPrefix());
    }

    public String maskSuffixPlain(HiddenState state) {
        return Components.plain(state.maskSuffix());
    }

    private Scoreboard scoreboard() {
        return Bukkit.getScoreboardManager().getMainScoreboard();
    }
}
