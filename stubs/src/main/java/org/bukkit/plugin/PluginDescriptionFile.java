// Stand-in for the Paper API: what a plugin.yml declares.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile implements PluginMeta {
    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = Set.of();
    }

    /** Reads plugin.yml as plain YAML, since permission names hold dots. */
    public PluginDescriptionFile(Reader reader) {
        Map<?, ?> yaml = new Yaml().load(reader);
        this.name = String.valueOf(yaml.get("name"));
        this.version = String.valueOf(yaml.get("version"));
        this.main = String.valueOf(yaml.get("main"));
        Map<?, ?> section = yaml.get("commands") instanceof Map<?, ?> map ? map : Map.of();
        this.commands = section.keySet().stream().map(String::valueOf).collect(Collectors.toSet());
        section = yaml.get("permissions") instanceof Map<?, ?> map ? map : Map.of();
        // Only each permission's default key is read, with op when it is missing; child
        // permissions and the file's own default-permission key are ignored here, unlike Bukkit.
        section.forEach((node, permission) -> permissionDefaults.put(String.valueOf(node),
                permission instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op"));
    }

    public String getName() { return name; }
    @Override public String getVersion() { return version; }
    public String getMain() { return main; }
    public Set<String> getCommandNames() { return commands; }
    /** Each permission's default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() { return permissionDefaults; }
}
