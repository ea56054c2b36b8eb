/*
 * Connects to LuckPerms purely through reflection so that refreshing a player reloads their
 * LuckPerms user and then invalidates that user's cached data. hook resolves the API object and
 * three Method handles into fields, and refreshUser and invalidateUserIfPresent only use them
 * after hook has succeeded. Calling hook again resets every field first, so a reload with the
 * integration turned off leaves the bridge inactive.
 */
package com.garrevik.rankcognito.integration.lp;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class LuckPermsBridge {

    private final Rankcognito plugin;
    private final PluginConfig config;

    private Object luckPermsApi;
    private Method loadUserMethod;
    private Method getCachedDataMethod;
    private Method invalidateMethod;

    public LuckPermsBridge(Rankcognito plugin, PluginConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void hook() {
        // All handles are cleared up front so that handles from an earlier hook do not survive
        // when the config or the LuckPerms plugin no longer allows the integration.
        this.luckPermsApi = null;
        this.loadUserMethod = null;
        this.getCachedDataMethod = null;
        this.invalidateMethod = null;

        if (!config.luckPermsEnabled()) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) return;

        Plugin luckPermsPlugin = Bukkit.getPluginManager().getPlugin("LuckPerms");
        if (luckPermsPlugin == null) return;

        // The LuckPerms API is resolved reflectively through its own class loader
        try {
            ClassLoader loader = luckPermsPlugin.getClass().getClassLoader();
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider", true, loader);
            // get is static, hence invoke(null); a provider that is not ready surfaces as
            // IllegalStateException, which is why that exception is caught alongside the
            // reflective ones.
            Object provider = providerClass.getMethod("get").invoke(null);
            this.luckPermsApi = provider;

            Object userManager = provider.getClass().getMethod("getUserManager").invoke(provider);
            // loadUser is looked up on the runtime class of the user manager and takes a UUID,
            // matching how refreshUser invokes it.
            this.loadUserMethod = userManager.getClass().getMethod("loadUser", UUID.class);

            Class<?> userClass = Class.forName("net.luckperms.api.model.user.User", true, loader);
            this.getCachedDataMethod = userClass.getMethod("getCachedData");

            Class<?> cachedDataClass = Class.forName("net.luckperms.api.cacheddata.CachedDataManager", true, loader);
            this.invalidateMethod = cachedDataClass.getMethod("invalidate");

            plugin.getLogger().info("LuckPerms integration enabled.");
        } catch (ReflectiveOperationException | IllegalStateException ex) {
            // Only the API object is reset here; handles assigned before the failure may remain,
            // but refreshUser checks luckPermsApi first, so they are never used.
            this.luckPermsApi = null;
            plugin.getLogger().log(Level.WARNING, "LuckPerms present but API unavailable.", ex);
        }
    }

    public boolean isActive() {
        return luckPermsApi != null;
    }

    public void refreshUser(Player player) {
        if (player != null) {
            refreshUser(player.getUniqueId());
        }
    }

    public void refreshUser(UUID uniqueId) {
        if (luckPermsApi == null || loadUserMethod == null || uniqueId == null) return;

        try {
            // The user manager is fetched again on every call from the stored API object instead
            // of being kept in a field.
            Object userManager = luckPermsApi.getClass().getMethod("getUserManager").invoke(luckPermsApi);
            @SuppressWarnings("unchecked")
            CompletableFuture<Object> future = (CompletableFuture<Object>) loadUserMethod.invoke(userManager, uniqueId);
            // loadUser returns a future, so invalidation runs asynchronously on the future's
            // default executor once the user is loaded, and this method returns without waiting.
            future.thenAcceptAsync(this::invalidateUserIfPresent);
        } catch (ReflectiveOperationException ex) {
            plugin.getLogger().log(Level.FINE, "LuckPerms refresh failed for " + uniqueId, ex);
        }
    }

    /**
     * A null user or missing handles make this a no-op; otherwise it gets the user's cached data
     * manager and invalidates it.
     */
    private void invalidateUserIfPresent(Object user) {
        if (user == null || getCachedDataMethod == null || invalidateMethod == null) return;
        try {
            Object cachedData = getCachedDataMethod.invoke(user);
            invalidateMethod.invoke(cachedData);
        } catch (ReflectiveOperationException ex) {
            plugin.getLogger().log(Level.FINE, "LuckPerms cache invalidate failed", ex);
        }
    }
}
