// Stand-in for the Paper API: the loaded plugins, their commands, permissions and event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Registers a loaded plugin with the commands and permissions of its plugin.yml. */
    public void addPlugin(Plugin plugin) {
        PluginDescriptionFile description = plugin.getDescription();
        plugins.put(description.getName(), plugin);
        for (String name : description.getCommandNames()) {
            commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
        }
        permissionDefaults.putAll(description.getPermissionDefaults());
    }

    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }
    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    /** A permission no plugin declares is held by operators only. */
    public boolean permissionDefault(String node, boolean op) {
        String value = permissionDefaults.getOrDefault(node, "op");
        // Only the exact strings true, false and not op are told apart; any other value counts as
        // op, while Bukkit also accepts spellings such as notop or !op.
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // getMethods gives only public methods, so a non-public @EventHandler method is never
        // registered here; Bukkit also registers declared non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    /** Hands the event to each listener for its type by priority, skipping cancelled events where asked. */
    public void callEvent(Event event) {
        List<Handler> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(handlers);
        }
        for (Handler handler : snapshot) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), cause);
            }
        }
    }
}
