// Stand-in for the Paper API: the base of a plugin's main class, set up by the stand-in server.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandinServer;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** What the server's plugin loader sets before enabling; loader is null for a plugin with no jar. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    public final PluginMeta getPluginMeta() { return description; }
    public final Server getServer() { return server; }

    /** Prints each record as "[LEVEL] [PluginName] message". */
    @Override
    public final Logger getLogger() {
        if (logger == null) {
            logger = Logger.getAnonymousLogger();
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    if (isLoggable(record)) {
                        StandinServer.print("[" + record.getLevel().getName() + "] [" + description.getName() + "] " + record.getMessage()
                                + (record.getThrown() != null ? ": " + record.getThrown() : ""));
                    }
                }

                @Override public void flush() { }
                @Override public void close() { }
            });
        }
        return logger;
    }

    /** The command of this name in this plugin's plugin.yml, or null. */
    public final PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginManager().getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public final FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public final void reloadConfig() {
        // Only the data folder's file is read; Bukkit also sets the jar's config.yml as the
        // defaults beneath it, so here a key the file lacks reads null or the caller's fallback
        // unless addDefault gave it.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies config.yml from the plugin's jar unless the data folder holds one already. */
    public final void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        URL resource = loader == null ? null : loader.findResource("config.yml");
        // When the file is absent and the jar holds no config.yml this returns quietly, where
        // Bukkit's saveDefaultConfig throws IllegalArgumentException.
        if (file.exists() || resource == null) {
            return;
        }
        try (InputStream in = resource.openStream()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
