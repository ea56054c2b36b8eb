// Stand-in for the Paper API: a scoreboard team with its prefix, suffix and entries.
package org.bukkit.scoreboard;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

public final class Team {
    private final String name;
    private final Set<String> entries = ConcurrentHashMap.newKeySet();
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private boolean canSeeFriendlyInvisibles = true;

    Team(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Component prefix() { return prefix; }
    public void prefix(Component prefix) { this.prefix = prefix; }
    public Component suffix() { return suffix; }
    public void suffix(Component suffix) { this.suffix = suffix; }
    public void setCanSeeFriendlyInvisibles(boolean canSee) { this.canSeeFriendlyInvisibles = canSee; }
    /**
     * Unlike Paper, this leaves the entry in any team it was already in.
     */
    public void addEntry(String entry) { entries.add(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
}
