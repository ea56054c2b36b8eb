// Stand-in for the Paper API: holds the server's main scoreboard.
package org.bukkit.scoreboard;

public final class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() { return mainScoreboard; }
}
