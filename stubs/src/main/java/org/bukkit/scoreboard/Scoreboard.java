// Stand-in for the Paper API: a scoreboard's teams.
package org.bukkit.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Scoreboard {
    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    public Team getTeam(String name) { return teams.get(name); }

    public Team registerNewTeam(String name) {
        Team team = new Team(name);
        if (teams.putIfAbsent(name, team) != null) {
            throw new IllegalArgumentException("Team " + name + " already exists");
        }
        return team;
    }

    /** The team that holds the entry, or null. */
    public Team getEntryTeam(String entry) {
        return teams.values().stream().filter(team -> team.hasEntry(entry)).findFirst().orElse(null);
    }
}
