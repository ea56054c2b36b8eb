/*
 * Persists the hidden players to a YAML file in the plugin data folder, named by the config, under
 * a players section keyed by UUID. Loading parses the file in a FoliaTasks.runAsync task and
 * delivers the map through FoliaTasks.runGlobal. Only each player's enable time is stored, and the
 * mask prefix and suffix are recomputed from it on load. The store reads the registry when saving
 * but never writes to it, so callers must apply loaded maps themselves.
 */
package com.garrevik.rankcognito.storage;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.util.FoliaTasks;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerStateStore {

    private final Rankcognito plugin;
    private final PluginConfig config;
    private final HiddenStateRegistry registry;

    public PlayerStateStore(Rankcognito plugin, PluginConfig config, HiddenStateRegistry registry) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
    }

    private File dataFile() {
        return new File(this.plugin.getDataFolder(), this.config.hiddenPlayersFile());
    }

    /**
     * The callback is scheduled from inside the async task after loadSync finishes, so it always
     * gets the complete map, which may be empty but is never null.
     */
    public void loadAsync(Consumer<Map<UUID, HiddenState>> onLoaded) {
        FoliaTasks.runAsync(this.plugin, () -> {
            Map<UUID, HiddenState> loaded = loadSync();
            FoliaTasks.runGlobal(this.plugin, () -> onLoaded.accept(loaded));
        });
    }

    public Map<UUID, HiddenState> loadSync() {
        File file = dataFile();
        // A missing file means nobody is hidden; the returned Map.of() is immutable.
        if (!file.exists()) {
            return Map.of();
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players == null) {
            return Map.of();
        }
        Map<UUID, HiddenState> result = new HashMap<>();
        for (String key : players.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                // An entry without enabled-at defaults to the current time, so that player looks
                // freshly enabled on every load until the next save writes a value.
                long enabledAt = players.getLong(key + ".enabled-at", System.currentTimeMillis());
                // Mask text is derived from the timestamp instead of being read from the file, so
                // config changes reach existing entries on the next load.
                result.put(uuid, new HiddenState(uuid, enabledAt, this.config.resolveMaskPrefix(enabledAt), this.config.resolveMaskSuffix(enabledAt)));
            } catch (IllegalArgumentException ignored) {
                this.plugin.getLogger().warning("Skipping invalid UUID in hidden players file: " + key);
            }
        }
        return result;
    }

    public void saveAsync() {
        // Snapshot is taken when the async task runs, so later registry changes may be included;
        // saveSync is synchronized, so queued saves write the file one at a time.
        FoliaTasks.runAsync(this.plugin, this::saveSync);
    }

    public synchronized void saveSync() {
        File file = dataFile();
        // mkdirs is only tried when the folder is missing; if it fails, the method returns and the
        // existing file stays as it was.
        if (!this.plugin.getDataFolder().exists() && !this.plugin.getDataFolder().mkdirs()) {
            this.plugin.getLogger().warning("Could not create plugin data folder.");
            return;
        }
        // Building from an empty document means removed players vanish from the file and any other
        // keys in it are dropped.
        YamlConfiguration yaml = new YamlConfiguration();
        for (HiddenState state : this.registry.all()) {
            String path = "players." + state.playerId();
            yaml.set(path + ".enabled-at", state.enabledAt());
        }
        try {
            yaml.save(file);
        } catch (IOException exception) {
            this.plugin.getLogger().log(Level.SEVERE, "Failed to save hidden players file.", exception);
        }
    }
}
