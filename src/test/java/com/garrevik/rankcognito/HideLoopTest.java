package com.garrevik.rankcognito;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

class HideLoopTest {

    private static final String MASKED = "[list] Alice display='[Player] Alice' list='[Player] Alice' team=rc_hidden prefix='[Player] ' suffix=''";

    @TempDir
    Path folder;
    private StandinServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void hiddenRankSurvivesRestartAndRejoinUntilShown() throws Exception {
        server = Servers.start(folder);
        Path file = folder.resolve("plugins/Rankcognito/hidden-players.yml");
        List<String> out = Servers.run(server, "wait 2", "join Alice", "cmd Alice /hiderank", "wait 5", "list");
        assertTrue(server.printed().contains("[INFO] [Rankcognito] Registered 3 command(s): hiderank, rankcognito, hr"));
        assertTrue(server.printed().contains("[INFO] [Rankcognito] Loaded 0 hidden player(s)."));
        assertTrue(out.containsAll(List.of("[to Alice] Rank hidden.", "[sound Alice] ENTITY_EXPERIENCE_ORB_PICKUP 0.6 1.2",
                "[actionbar Alice] Your rank is hidden", MASKED)), out.toString());
        assertTrue(Files.readString(file).contains(Servers.ALICE + ":\n    enabled-at: "));
        server.stop();

        server = Servers.start(folder);
        out = Servers.run(server, "wait 2", "join Alice", "wait 5", "list");
        assertTrue(out.containsAll(List.of("[INFO] [Rankcognito] Loaded 1 hidden player(s).", MASKED)), out.toString());
        out = Servers.run(server, "cmd Alice /hiderank", "wait 5", "list");
        assertTrue(out.containsAll(List.of("[to Alice] Rank visible again.", "[list] Alice display='Alice' list='Alice' team=none")), out.toString());
        server.stop();
        assertFalse(Files.readString(file).contains(Servers.ALICE));
    }

    @Test
    void entryWhoseKeyIsNoUuidIsSkippedAndTheRestLoad() throws Exception {
        Files.createDirectories(folder.resolve("plugins/Rankcognito"));
        Files.writeString(folder.resolve("plugins/Rankcognito/hidden-players.yml"),
                "players:\n  not-a-uuid:\n    enabled-at: 1\n  " + Servers.ALICE + ":\n    enabled-at: 2\n");
        server = Servers.start(folder);
        List<String> out = Servers.run(server, "wait 2");
        assertTrue(server.printed().contains("[WARNING] [Rankcognito] Skipping invalid UUID in hidden players file: not-a-uuid"));
        assertTrue(server.printed().contains("[INFO] [Rankcognito] Loaded 1 hidden player(s)."), out.toString());
    }
}
