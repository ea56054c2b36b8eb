/*
 * Keeps a player's visible name masking in line with the hidden-state registry. apply reads the
 * player's HiddenState and pushes its prefix and suffix to the scoreboard team mask and, when set,
 * the tab bridge. clear removes both masks and then asks the LuckPerms bridge, when set, to
 * refresh the user. refresh chooses between these two by whether the registry marks the player
 * hidden. refreshAllHidden runs that choice for each online registry id, and createHiddenState
 * builds the state that the registry later returns to apply.
 */
package com.garrevik.rankcognito.mask;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.integration.lp.LuckPermsBridge;
import com.garrevik.rankcognito.integration.tab.TabBridge;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.util.FoliaTasks;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class MaskApplier {

    private final Rankcognito plugin;
    private final PluginConfig config;
    private final HiddenStateRegistry registry;
    private final ScoreboardTeamMask scoreboardTeamMask;
    /**
     * Optional, like luckPermsBridge below; it stays null until its setter runs, and apply and
     * clear then skip that step.
     */
    private TabBridge tabBridge;
    private LuckPermsBridge luckPermsBridge;

    public MaskApplier(Rankcognito plugin, PluginConfig config, HiddenStateRegistry registry, ScoreboardTeamMask scoreboardTeamMask) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
        this.scoreboardTeamMask = scoreboardTeamMask;
    }

    public void setTabBridge(TabBridge tabBridge) {
        this.tabBridge = tabBridge;
    }

    public void setLuckPermsBridge(LuckPermsBridge luckPermsBridge) {
        this.luckPermsBridge = luckPermsBridge;
    }

    public ScoreboardTeamMask scoreboardTeamMask() {
        return scoreboardTeamMask;
    }

    /**
     * Returns early when the registry has no state for the player, so the state must be put in the
     * registry before this runs.
     */
    public void apply(Player player) {
        HiddenState state = registry.get(player.getUniqueId()).orElse(null);
        if (state == null) {
            return;
        }
        scoreboardTeamMask.ensureTeam();
        scoreboardTeamMask.apply(player, state);
        if (tabBridge != null) {
            tabBridge.apply(player, state);
        }
    }

    /**
     * Order is tab bridge, then scoreboard team and names, then the LuckPerms refresh once both
     * masks are gone.
     */
    public void clear(Player player) {
        if (tabBridge != null) {
            tabBridge.clear(player);
        }
        scoreboardTeamMask.clear(player);
        if (luckPermsBridge != null) {
            luckPermsBridge.refreshUser(player);
        }
    }

    /**
     * The registry decides: a player with no entry is cleared even if never masked, and a hidden
     * one is re-masked with the stored prefix and suffix.
     */
    public void refresh(Player player) {
        if (!registry.isHidden(player.getUniqueId())) {
            clear(player);
            return;
        }
        apply(player);
    }

    /**
     * The id loop runs in one global task, and each online player's refresh is scheduled on its
     * own through runForPlayer; ids with no online player are skipped and keep their registry
     * entry.
     */
    public void refreshAllHidden() {
        FoliaTasks.runGlobal(plugin, () -> {
            for (UUID uuid : registry.allIds()) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null && player.isOnline()) {
                    FoliaTasks.runForPlayer(plugin, player, () -> refresh(player));
                }
            }
        });
    }

    public HiddenState createHiddenState(UUID playerId) {
        // One timestamp is stored as enabledAt and given to both resolvers, so prefix and suffix
        // are resolved for the same instant.
        long enabledAt = System.currentTimeMillis();
        return new HiddenState(
                playerId,
                enabledAt,
                config.resolveMaskPrefix(enabledAt),
                config.resolveMaskSuffix(enabledAt)
        );
    }
}
