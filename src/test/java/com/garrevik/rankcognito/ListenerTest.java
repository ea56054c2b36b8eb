/*
 * Checks the listener side of hiding. After Alice's display name is cleared, leaving spectator
 * reapplies the mask after a delay, but only while spectator-gamemode-refresh is on. Hidden chat
 * uses the mask format and shows tags as plain text. A server reload saves the hidden entry again
 * and remasks Alice. Each test starts with Alice hidden and masked.
 */
package com.garrevik.rankcognito;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ListenerTest extends ServerTest {

    /**
     * Start of the list line once the mask is lost.
     */
    private static final String PLAIN = "[list] Alice display='Alice'";

    private void startWithHiddenAlice(String... replacements) throws IOException {
        start(List.of(), replacements);
        run("wait 2", "join Alice", "cmd Alice /hiderank", "wait 3");
    }

    /**
     * Stands for what the client loses on a game-mode change: Alice's display name falls back.
     */
    private void loseDisplayName() {
        Bukkit.getPlayer("Alice").displayName(null);
    }

    @Test
    void leavingSpectatorReappliesTheMaskAfterTheDelay() throws IOException {
        startWithHiddenAlice();
        loseDisplayName();
        // Entering spectator alone does not remask her.
        expect(run("gamemode Alice spectator", "wait 4", "list"), PLAIN);
        expect(run("gamemode Alice survival", "wait 4", "list"), HideLoopTest.MASKED);
    }

    @Test
    void onlyLeavingSpectatorWithTheFixOnRefreshes() throws IOException {
        startWithHiddenAlice();
        loseDisplayName();
        // Going from creative to survival never passes through spectator, so the name stays plain.
        expect(run("gamemode Alice creative", "gamemode Alice survival", "wait 4", "list"), PLAIN);
        config("spectator-gamemode-refresh: true", "spectator-gamemode-refresh: false");
        run("cmd console /hiderank reload", "wait 3");
        loseDisplayName();
        // With the refresh turned off, even leaving spectator leaves the name plain.
        expect(run("gamemode Alice spectator", "gamemode Alice survival", "wait 4", "list"), PLAIN);
    }

    @Test
    void hiddenChatUsesTheMaskFormatAndEscapesTheText() throws IOException {
        startWithHiddenAlice();
        // Alice's tags appear as literal text instead of formatting her message; Bob, who is not
        // hidden, keeps the <Bob> form.
        expect(run("join Bob", "chat Alice hello <b>x</b> <red>y", "chat Bob hi <b>z</b>"),
                "[chat] [Player] Alice: hello <b>x</b> <red>y", "[chat] <Bob> hi <b>z</b>");
    }

    @Test
    void serverReloadClearsAndSavesThenRemasksTheOnlineHiddenPlayer() throws IOException {
        startWithHiddenAlice();
        Path file = folder.resolve("plugins/Rankcognito/hidden-players.yml");
        // The file is deleted first, so the check below shows that the reload writes it again with
        // Alice in it.
        Files.delete(file);
        // Straight after the reload, before any tick passes, Alice's names are plain and she has
        // no team.
        expect(run("reload", "list"), "[INFO] Disabling Rankcognito", "[INFO] Enabling Rankcognito", PLAIN + " list='Alice' team=none");
        assertTrue(Files.readString(file).contains(ALICE));
        // Five ticks later the mask is back.
        expect(run("wait 5", "list"), HideLoopTest.MASKED);
    }
}
