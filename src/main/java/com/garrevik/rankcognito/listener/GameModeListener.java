/*
 * Tracks each online player's most recent game mode so it can tell when a hidden player leaves
 * spectator mode and schedule a mask refresh after the configured delay. JoinListener seeds the
 * map through trackJoin and removes entries through untrack on quit, which keeps the map limited
 * to online players.
 */
package com.garrevik.rankcognito.listener;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.mask.MaskApplier;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.util.FoliaTasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;

public final class GameModeListener implements Listener {

    private final Rankcognito plugin;
    private final PluginConfig config;
    private final HiddenStateRegistry registry;
    private final MaskApplier maskApplier;
    private final Map<UUID, GameMode> lastGameMode = new ConcurrentHashMap<>();

    public GameModeListener(Rankcognito plugin, PluginConfig config,
                            HiddenStateRegistry registry, MaskApplier maskApplier) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
        this.maskApplier = maskApplier;
    }

    /**
     * MONITOR with ignoreCancelled records only the game mode changes that actually go through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        GameMode next = event.getNewGameMode();
        // The new mode is recorded before the config and hidden checks, so tracking stays current
        // even for players who are not hidden; an untracked player gives a null previous mode and
        // no refresh.
        GameMode previous = lastGameMode.put(uuid, next);

        if (!config.spectatorRefreshEnabled() || !registry.isHidden(uuid)) return;

        // SPECTATOR to SURVIVAL triggers a refresh, while SURVIVAL to SPECTATOR or SPECTATOR to
        // SPECTATOR does not.
        if (previous == GameMode.SPECTATOR && next != GameMode.SPECTATOR) {
            FoliaTasks.runForPlayerDelayed(plugin, player, config.refreshDelayTicks(), () -> maskApplier.refresh(player));
        }
    }

    public void trackJoin(Player player) {
        lastGameMode.put(player.getUniqueId(), player.getGameMode());
    }

    public void untrack(Player player) {
        lastGameMode.remove(player.getUniqueId());
    }
}
