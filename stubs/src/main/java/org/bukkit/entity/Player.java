// Stand-in for the Paper API: an online player of the stand-in server; what it is sent is printed.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

import standin.StandinServer;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private volatile boolean online = true;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Component displayName;
    private Component playerListName;

    /** The UUID comes from the name, as on an offline-mode server. */
    public Player(String name, boolean op) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
    }

    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public GameMode getGameMode() { return gameMode; }
    /**
     * Sets the mode directly without firing PlayerGameModeChangeEvent, which Paper fires first and
     * lets a listener cancel.
     */
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public EntityScheduler getScheduler() { return scheduler; }
    public Location getLocation() { return new Location(); }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    /** A permission set on the player wins; else the default that a plugin.yml gives it. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : Bukkit.getPluginManager().permissionDefault(node, op);
    }

    @Override
    public void sendMessage(Component message) {
        StandinServer.print("[to " + name + "] " + StandinServer.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        StandinServer.print("[actionbar " + name + "] " + StandinServer.plain(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandinServer.print("[sound " + name + "] " + sound + " " + volume + " " + pitch);
    }

    /** Null resets the name to the player's own. */
    public void displayName(Component displayName) { this.displayName = displayName; }
    public Component displayName() { return displayName != null ? displayName : Component.text(name); }
    public void playerListName(Component playerListName) { this.playerListName = playerListName; }
    public Component playerListName() { return playerListName != null ? playerListName : Component.text(name); }
}
