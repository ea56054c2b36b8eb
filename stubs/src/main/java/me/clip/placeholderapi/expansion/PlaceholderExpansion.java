// Stand-in for PlaceholderAPI: an expansion answering %identifier_params% placeholders, registered
// with the PlaceholderAPI stand-in plugin (standin.PlaceholderApiStandin).
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.PlaceholderApiStandin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    /** Null: the placeholder is unknown and stays as written. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False when an expansion of this identifier is registered already. */
    public boolean register() {
        return PlaceholderApiStandin.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }

    public boolean unregister() {
        return PlaceholderApiStandin.EXPANSIONS.remove(getIdentifier().toLowerCase(), this);
    }
}
