/*
 * Wires the plugin together on enable. It loads configuration, builds the shared hidden-state
 * registry, the persistence store and the scoreboard-team mask and applier, and hooks the
 * LuckPerms and TAB bridges into the applier. It then registers the listeners, commands, metrics
 * and the PlaceholderAPI expansion. The registry is the shared state: the store fills it, while
 * the command, the listeners and the applier work from it. Saved states load asynchronously only
 * after everything is registered, and hidden players already online get their mask reapplied after
 * the configured join delay. On disable, masks are cleared from online hidden players before the
 * store is saved synchronously.
 */
package com.garrevik.rankcognito;

import com.garrevik.rankcognito.command.RankcognitoCommand;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.integration.lp.LuckPermsBridge;
import com.garrevik.rankcognito.integration.papi.RankcognitoExpansion;
import com.garrevik.rankcognito.integration.tab.TabBridge;
import com.garrevik.rankcognito.listener.ChatListener;
import com.garrevik.rankcognito.listener.GameModeListener;
import com.garrevik.rankcognito.listener.JoinListener;
import com.garrevik.rankcognito.mask.MaskApplier;
import com.garrevik.rankcognito.mask.ScoreboardTeamMask;
import com.garrevik.rankcognito.metrics.PluginMetrics;
import com.garrevik.rankcognito.service.RankHideService;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.storage.PlayerStateStore;
import com.garrevik.rankcognito.util.FoliaTasks;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Rankcognito — personal rank visibility toggle for Paper & Folia servers.
 */
public final class Rankcognito extends JavaPlugin {

    /**
     * Set once in onEnable and passed by reference to the components built there; the accessors at
     * the bottom expose three of them to code that holds only the plugin.
     */
    private PluginConfig pluginConfig;
    private HiddenStateRegistry registry;
    private PlayerStateStore store;
    private ScoreboardTeamMask scoreboardTeamMask;
    private MaskApplier maskApplier;
    private TabBridge tabBridge;
    private LuckPermsBridge luckPermsBridge;
    private RankHideService hideService;
    private GameModeListener gameModeListener;
    private RankcognitoExpansion placeholderExpansion;

    @Override
    public void onEnable() {
        pluginConfig = new PluginConfig(this);
        // Settings are loaded here, before any component below is constructed and before
        // ensureTeam runs.
        pluginConfig.reload();

        registry = new HiddenStateRegistry();
        store = new PlayerStateStore(this, pluginConfig, registry);
        scoreboardTeamMask = new ScoreboardTeamMask(pluginConfig);
        maskApplier = new MaskApplier(this, pluginConfig, registry, scoreboardTeamMask);
        luckPermsBridge = new LuckPermsBridge(this, pluginConfig);
        // Each bridge is hooked before it is handed to the applier, so the applier only ever
        // receives a bridge that has already attempted its hook.
        luckPermsBridge.hook();
        maskApplier.setLuckPermsBridge(luckPermsBridge);
        tabBridge = new TabBridge(this, pluginConfig, registry, maskApplier);
        tabBridge.hook();
        maskApplier.setTabBridge(tabBridge);
        hideService = new RankHideService(this, pluginConfig, registry, maskApplier, store);

        // Called before any listener is registered, so every event those listeners handle comes
        // after this call.
        scoreboardTeamMask.ensureTeam();

        // Kept in a field because JoinListener and the load callback below both call trackJoin on
        // this same instance.
        gameModeListener = new GameModeListener(this, pluginConfig, registry, maskApplier);
        getServer().getPluginManager().registerEvents(gameModeListener, this);
        getServer().getPluginManager().registerEvents(
                new JoinListener(this, pluginConfig, registry, maskApplier, gameModeListener), this);
        getServer().getPluginManager().registerEvents(
                new ChatListener(pluginConfig, registry), this);

        RankcognitoCommand commandHandler = new RankcognitoCommand(this, pluginConfig, hideService,
                maskApplier, store);
        registerConfiguredCommands(commandHandler);

        PluginMetrics.register(this, pluginConfig);
        hookPlaceholderApi();

        // The callback merges the loaded states into the registry, then walks the players online
        // at that moment; only those now marked hidden are tracked and masked. The mask is
        // scheduled per player through FoliaTasks after joinRefreshDelayTicks rather than applied
        // directly here.
        store.loadAsync(loaded -> {
            registry.putAll(loaded);
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (registry.isHidden(player.getUniqueId())) {
                    gameModeListener.trackJoin(player);
                    FoliaTasks.runForPlayerDelayed(this, player, pluginConfig.joinRefreshDelayTicks(),
                            () -> maskApplier.apply(player));
                }
            }
            getLogger().info("Loaded " + loaded.size() + " hidden player(s).");
        });
    }

    @Override
    public void onDisable() {
        // Bukkit.getPlayer returns null for ids of players who are not online, so those entries
        // are skipped and only online players have their mask cleared.
        for (UUID uuid : registry.allIds()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                maskApplier.clear(player);
            }
        }
        if (placeholderExpansion != null) {
            placeholderExpansion.unregister();
        }
        // Synchronous so the write finishes before the plugin is unloaded.
        store.saveSync();
    }

    /**
     * Gives the primary command and each distinct alias the same executor and description. A name
     * missing from plugin.yml makes getCommand return null, so it gets only a warning. The final
     * log lists every configured name, including skipped ones, while the count covers only those
     * registered. For example, primary hiderank with aliases [hr] where hr is absent from
     * plugin.yml logs 1 command registered, listing hiderank, hr.
     */
    private void registerConfiguredCommands(RankcognitoCommand handler) {
        int registered = 0;
        for (String name : pluginConfig.allCommandNames()) {
            PluginCommand command = getCommand(name);
            if (command == null) {
                getLogger().warning("Command /" + name + " is not defined in plugin.yml — skipping.");
                continue;
            }
            command.setExecutor(handler);
            command.setDescription(pluginConfig.commandDescription());
            registered++;
        }
        getLogger().info("Registered " + registered + " command(s): " + String.join(", ", pluginConfig.allCommandNames()));
    }

    private void hookPlaceholderApi() {
        // Skipped when disabled in config or when PlaceholderAPI is not enabled on the server.
        if (!pluginConfig.papiEnabled() || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return;
        }
        try {
            placeholderExpansion = new RankcognitoExpansion(this);
            if (placeholderExpansion.register()) {
                getLogger().info("PlaceholderAPI expansion registered.");
            }
        } catch (Throwable ex) {
            getLogger().log(Level.WARNING, "PlaceholderAPI present but expansion could not register.", ex);
        }
    }

    public HiddenStateRegistry registry() {
        return registry;
    }

    public PluginConfig pluginConfig() {
        return pluginConfig;
    }

    public MaskApplier maskApplier() {
        return maskApplier;
    }
}
