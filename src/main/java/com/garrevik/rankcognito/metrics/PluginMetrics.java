/*
 * Starts bStats reporting only when metricsEnabled is set in the config. Each chart value is a
 * lambda, so it is read whenever bStats collects data rather than once here. Any Throwable from
 * starting metrics or adding charts, errors included, is caught and logged as a warning, so the
 * caller continues.
 */
package com.garrevik.rankcognito.metrics;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.util.FoliaTasks;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

/**
 * Registers bStats metrics with charts for the server software and the enabled integrations.
 */
public final class PluginMetrics {

    /**
     * Passed to the Metrics constructor as the plugin id and repeated in the startup log line.
     */
    private static final int BSTATS_PLUGIN_ID = 0;

    private PluginMetrics() {
    }

    public static void register(Rankcognito plugin, PluginConfig config) {
        if (!config.metricsEnabled()) {
            return;
        }
        try {
            Metrics metrics = new Metrics(plugin, BSTATS_PLUGIN_ID);
            metrics.addCustomChart(new SimplePie("server_software",
                    () -> FoliaTasks.isFolia() ? "folia" : "paper"));
            metrics.addCustomChart(new SimplePie("tab_integration",
                    () -> config.tabEnabled() ? "enabled" : "disabled"));
            metrics.addCustomChart(new SimplePie("luckperms_integration",
                    () -> config.luckPermsEnabled() ? "enabled" : "disabled"));
            metrics.addCustomChart(new SimplePie("placeholderapi_integration",
                    () -> config.papiEnabled() ? "enabled" : "disabled"));
            plugin.getLogger().info("bStats metrics enabled (id " + BSTATS_PLUGIN_ID + ").");
        } catch (Throwable throwable) {
            plugin.getLogger().warning("bStats could not start: " + throwable.getMessage());
        }
    }
}
