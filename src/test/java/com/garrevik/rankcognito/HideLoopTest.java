/*
 * Checks that a hidden rank is saved in hidden-players.yml under Alice's UUID, is loaded on the
 * next start and masked again on rejoin, and leaves the file once shown. Also checks that a key
 * which is not a UUID is skipped with a warning while the other entries load.
 */
package com.garrevik.rankcognito;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HideLoopTest extends ServerTest {

    /**
     * The masked list line that ListenerTest also uses: the bundled [Player] prefix, an empty
     * suffix and the rc_hidden team.
     */
    static final String MASKED = "[list] Alice display='[Player] Alice' list='[Player] Alice' team=rc_hidden prefix='[Player] ' suffix=''";

    @Test
    void hiddenRankSurvivesRestartAndRejoinUntilShown() throws Exception {
        start(List.of());
        Path file = folder.resolve("plugins/Rankcognito/hidden-players.yml");
        expect(run("wait 2", "join Alice", "cmd Alice /hiderank", "wait 5", "list"), "[to Alice] Rank hidden.",
                "[sound Alice] ENTITY_EXPERIENCE_ORB_PICKUP 0.6 1.2", "[actionbar Alice] Your rank is hidden", MASKED);
        expect(server.printed(), "[INFO] [Rankcognito] Registered 3 command(s): hiderank, rankcognito, hr",
                "[INFO] [Rankcognito] Loaded 0 hidden player(s).");
        // The file is already written while the server runs, with enabled-at nested under the UUID
        // key.
        assertTrue(Files.readString(file).contains(ALICE + ":\n    enabled-at: "));
        server.stop();

        start(List.of());
        expect(run("wait 2", "join Alice", "wait 5", "list"), MASKED);
        expect(server.printed(), "[INFO] [Rankcognito] Loaded 1 hidden player(s).");
        expect(run("cmd Alice /hiderank", "wait 5", "list"), "[to Alice] Rank visible again.", "[list] Alice display='Alice' list='Alice' team=none");
        server.stop();
        // Checked after the stop, so a save made during shutdown also counts.
        assertFalse(Files.readString(file).contains(ALICE));
    }

    @Test
    void entryWhoseKeyIsNoUuidIsSkippedAndTheRestLoad() throws Exception {
        Files.createDirectories(folder.resolve("plugins/Rankcognito"));
        Files.writeString(folder.resolve("plugins/Rankcognito/hidden-players.yml"),
                "players:\n  not-a-uuid:\n    enabled-at: 1\n  " + ALICE + ":\n    enabled-at: 2\n");
        start(List.of());
        run("wait 2");
        // Only Alice's entry counts toward Loaded 1.
        expect(server.printed(), "[WARNING] [Rankcognito] Skipping invalid UUID in hidden players file: not-a-uuid",
                "[INFO] [Rankcognito] Loaded 1 hidden player(s).");
    }
}
