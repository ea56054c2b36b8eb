/*
 * Writes a hidden player's mask prefix, suffix and tab-list name into TAB's nametag and tab-list
 * managers, and removes those overrides again on clear. hook enables the bridge and registers TAB
 * event handlers that send players back through MaskApplier whenever TAB loads, either globally or
 * for a single hidden player. apply and clear do nothing unless hook succeeded, and each manager
 * is skipped when TAB returns null for it.
 */
package com.garrevik.rankcognito.integration.tab;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.mask.MaskApplier;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.util.Components;
import com.garrevik.rankcognito.util.FoliaTasks;

import java.util.UUID;

import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;
import me.neznamy.tab.api.event.EventBus;
import me.neznamy.tab.api.event.player.PlayerLoadEvent;
import me.neznamy.tab.api.event.plugin.TabLoadEvent;
import me.neznamy.tab.api.nametag.NameTagManager;
import me.neznamy.tab.api.tablist.TabListFormatManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TabBridge {

    private final Rankcognito plugin;
    private final PluginConfig config;
    private final HiddenStateRegistry registry;
    private final MaskApplier maskApplier;
    private TabAPI tabApi;
    private boolean active;

    public TabBridge(Rankcognito plugin, PluginConfig config,
                     HiddenStateRegistry registry, MaskApplier maskApplier) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
        this.maskApplier = maskApplier;
    }

    public void hook() {
        // Reset first so a re-hook with TAB disabled in config or absent leaves isActive false.
        this.active = false;
        if (!config.tabEnabled()) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("TAB")) return;

        try {
            this.tabApi = TabAPI.getInstance();
            registerEvents();
            this.active = true;
            plugin.getLogger().info("TAB integration enabled.");
        } catch (Throwable t) {
            this.tabApi = null;
            plugin.getLogger().warning("TAB present but API unavailable: " + t.getMessage());
        }
    }

    private void registerEvents() {
        EventBus bus = tabApi.getEventBus();
        if (bus == null) return;

        // After TAB loads, every hidden player is reapplied through MaskApplier.
        bus.register(TabLoadEvent.class, event -> maskApplier.refreshAllHidden());
        bus.register(PlayerLoadEvent.class, event -> {
            TabPlayer tabPlayer = event.getPlayer();
            UUID uuid = tabPlayer.getUniqueId();
            // Only hidden players are touched; a player TAB loads who is not hidden keeps TAB's
            // own formatting.
            if (!registry.isHidden(uuid)) return;
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                // The refresh is scheduled for that player one tick later rather than being run
                // inside TAB's event callback.
                FoliaTasks.runForPlayerDelayed(plugin, player, 1L, () -> maskApplier.refresh(player));
            }
        });
    }

    public boolean isActive() {
        return active && tabApi != null;
    }

    public void apply(Player player, HiddenState state) {
        if (!isActive()) return;
        TabPlayer tabPlayer = tabApi.getPlayer(player.getUniqueId());
        if (tabPlayer == null) return;

        // TAB receives plain strings, so any styling in the mask components is dropped here.
        String prefix = Components.plain(state.maskPrefix());
        String suffix = Components.plain(state.maskSuffix());

        NameTagManager nameTags = tabApi.getNameTagManager();
        if (nameTags != null) {
            // Pausing team handling is paired with the resume in clear, and both are gated on the
            // same config flag.
            if (config.tabPauseTeamHandling()) {
                nameTags.pauseTeamHandling(tabPlayer);
            }
            nameTags.setPrefix(tabPlayer, prefix);
            nameTags.setSuffix(tabPlayer, suffix);
        }

        TabListFormatManager tabList = tabApi.getTabListFormatManager();
        if (tabList != null) {
            tabList.setPrefix(tabPlayer, prefix);
            tabList.setSuffix(tabPlayer, suffix);

            String tabName = config.displayNameInTab();
            // A null or blank configured name falls back to the player's real name, for example ""
            // becomes "Steve".
            if (tabName != null && !tabName.isBlank()) {
                tabList.setName(tabPlayer, tabName);
            } else {
                tabList.setName(tabPlayer, player.getName());
            }
        }
    }

    public void clear(Player player) {
        if (!isActive()) return;
        TabPlayer tabPlayer = tabApi.getPlayer(player.getUniqueId());
        if (tabPlayer == null) return;

        NameTagManager nameTags = tabApi.getNameTagManager();
        if (nameTags != null) {
            // Passing null removes the values apply set, and this happens before team handling is
            // resumed.
            nameTags.setPrefix(tabPlayer, null);
            nameTags.setSuffix(tabPlayer, null);
            if (config.tabPauseTeamHandling()) {
                nameTags.resumeTeamHandling(tabPlayer);
            }
        }

        TabListFormatManager tabList = tabApi.getTabListFormatManager();
        if (tabList != null) {
            tabList.setPrefix(tabPlayer, null);
            tabList.setSuffix(tabPlayer, null);
            tabList.setName(tabPlayer, null);
        }
    }
}
