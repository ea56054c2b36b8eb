// Stand-in for the Paper API: settings kept in a file, with defaults beneath them.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected final ConfigurationSection defaults = new ConfigurationSection();

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    /** A path this file does not set reads its default. */
    @Override
    public Object get(String path) {
        Object value = find(path);
        return value != null ? value : defaults.get(path);
    }
}
