// Stand-in for the Paper API: a command that a plugin's plugin.yml declares.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Runs the executor; with none, or when it returns false, the sender gets the usage line. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            // Always "/name" here; Bukkit sends the plugin.yml usage with the label.
            sender.sendMessage(Component.text("Usage: /" + getName()));
        }
    }
}
