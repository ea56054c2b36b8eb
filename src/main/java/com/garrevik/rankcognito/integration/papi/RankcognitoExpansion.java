/*
 * Publishes hidden-state values to PlaceholderAPI under the identifier rankcognito, so
 * placeholders such as %rankcognito_hidden% or %rankcognito_mask_prefix% resolve per player. Every
 * request reads the plugin registry at that moment, and mask components are flattened to plain
 * text.
 */
package com.garrevik.rankcognito.integration.papi;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.util.Components;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RankcognitoExpansion extends PlaceholderExpansion {

    private final Rankcognito plugin;

    public RankcognitoExpansion(Rankcognito plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "rankcognito";
    }

    @Override
    public @NotNull String getAuthor() {
        return "pluginauthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered across PlaceholderAPI reloads.
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";

        // Params are lowercased, so "Mask_Prefix" matches too; a player without state yields ""
        // for the mask keys, and an unknown key returns null so PlaceholderAPI treats it as
        // unhandled.
        return switch (params.toLowerCase()) {
            case "hidden" -> plugin.registry().isHidden(player.getUniqueId()) ? "true" : "false";
            case "mask_prefix" -> plugin.registry().get(player.getUniqueId())
                    .map(state -> Components.plain(state.maskPrefix()))
                    .orElse("");
            case "mask_suffix" -> plugin.registry().get(player.getUniqueId())
                    .map(state -> Components.plain(state.maskSuffix()))
                    .orElse("");
            default -> null;
        };
    }
}
