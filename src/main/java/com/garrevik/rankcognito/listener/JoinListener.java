/*
 * On join, records the player's game mode for GameModeListener and, if the player is hidden,
 * schedules a mask refresh after the configured join delay. On quit, it drops the player's game
 * mode entry so the tracking map does not keep departed players.
 */
package com.garrevik.rankcognito.listener;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.mask.MaskApplier;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.util.FoliaTasks;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class JoinListener implements Listener {

    private final Rankcognito plugin;
    private final PluginConfig config;
    private final HiddenStateRegistry registry;
    private final MaskApplier maskApplier;
    private final GameModeListener gameModeListener;

    public JoinListener(Rankcognito plugin, PluginConfig config,
                        HiddenStateRegistry registry, MaskApplier maskApplier,
                        GameModeListener gameModeListener) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
        this.maskApplier = maskApplier;
        this.gameModeListener = gameModeListener;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Tracking is done before the hidden check so every player has a baseline mode, which
        // GameModeListener needs to detect a later exit from spectator mode.
        gameModeListener.trackJoin(player);

        if (!registry.isHidden(player.getUniqueId())) return;

        // The refresh runs for this player after joinRefreshDelayTicks instead of immediately
        // within the join event.
        FoliaTasks.runForPlayerDelayed(plugin, player, config.joinRefreshDelayTicks(),
                () -> maskApplier.refresh(player));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Without this, the game mode map would keep an entry for each player who has ever joined.
        gameModeListener.untrack(event.getPlayer());
    }
}
