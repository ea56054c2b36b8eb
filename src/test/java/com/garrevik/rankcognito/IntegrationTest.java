/*
 * Checks how hiding works with TAB, LuckPerms and PlaceholderAPI started alongside: the mask
 * carried into TAB's list and name-tag values, LuckPerms user reloads on show and on disable, and
 * the rankcognito placeholders. It also checks that each integration and bStats stays silent when
 * turned off in config.yml. Each test starts with all three plugins and with Alice joined.
 */
package com.garrevik.rankcognito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs with the TAB, LuckPerms and PlaceholderAPI stand-in plugins enabled before Rankcognito.
 */
class IntegrationTest extends ServerTest {

    /**
     * Expected tab line while Alice is hidden: display-name-in-tab set to Someone becomes her list
     * name, the [Player] mask fills both prefixes, and team handling is paused.
     */
    private static final String TAB_MASKED =
            "[tab Alice] list-name='Someone' list-prefix='[Player] ' list-suffix='' tag-prefix='[Player] ' tag-suffix='' team-handling='paused'";

    private void startWithAlice(String... replacements) throws IOException {
        start(ALL_PLUGINS, replacements);
        run("wait 2", "join Alice");
    }

    @Test
    void tabCarriesTheMaskWhileHiddenAndGetsItBackAfterTabReloadAndRejoin() throws IOException {
        startWithAlice("display-name-in-tab: \"\"", "display-name-in-tab: \"Someone\"");
        // Metrics report id 0 here, and enabling them creates plugins/bStats/config.yml.
        expect(server.printed(), "[INFO] [Rankcognito] TAB integration enabled.", "[INFO] [Rankcognito] bStats metrics enabled (id 0).");
        assertTrue(Files.exists(folder.resolve("plugins/bStats/config.yml")));
        expect(run("cmd Alice /hiderank", "wait 3", "tab"), TAB_MASKED);
        // After TAB reloads its configuration, the mask must be back three ticks later.
        expect(run("tab reload", "wait 3", "tab"), TAB_MASKED);
        expect(run("quit Alice", "join Alice", "wait 4", "tab"), TAB_MASKED);
        // Showing again leaves a bare [tab Alice] line, so no value set on the TAB player remains.
        assertTrue(run("cmd Alice /hiderank", "wait 3", "tab").contains("[tab Alice] "));
    }

    @Test
    void teamHandlingIsLeftAloneWhenNotToBePaused() throws IOException {
        // With pause-team-handling off, the line ends at tag-suffix and has no team-handling
        // entry.
        startWithAlice("pause-team-handling: true", "pause-team-handling: false");
        assertTrue(run("cmd Alice /hiderank", "wait 3", "tab")
                .contains("[tab Alice] list-name='Alice' list-prefix='[Player] ' list-suffix='' tag-prefix='[Player] ' tag-suffix=''"));
    }

    @Test
    void showingOrDisablingReloadsTheUserInLuckPerms() throws IOException {
        startWithAlice();
        // Hide, then show: the show is expected to load Alice's LuckPerms user and invalidate its
        // cached data.
        expect(run("cmd Alice /hiderank", "wait 3", "cmd Alice /hiderank", "wait 3"),
                "[INFO] [LuckPerms] Loaded user " + ALICE, "[INFO] [LuckPerms] Invalidated cached data of user " + ALICE);
        run("cmd Alice /hiderank", "wait 3");
        List<String> out = run("reload");
        // Alice is hidden again before the reload, and only the lines from Disabling on are
        // searched, so the user load must come from disabling.
        expect(out.subList(out.indexOf("[INFO] Disabling Rankcognito v1.0.0"), out.size()), "[INFO] [LuckPerms] Loaded user " + ALICE);
    }

    @Test
    void placeholdersTellTheHiddenStateAndMaskAndLeaveUnknownKeys() throws IOException {
        startWithAlice();
        String text = "papi Alice %rankcognito_hidden% [%rankcognito_mask_prefix%|%rankcognito_mask_suffix%] %rankcognito_rank%";
        // Before any hide, both mask placeholders are empty and the unknown rank key stays as
        // written; the exact list also shows that nothing else was printed.
        assertEquals(List.of("[papi] false [|] %rankcognito_rank%"), run(text));
        expect(run("cmd Alice /hiderank", text), "[papi] true [[Player] |] %rankcognito_rank%");
        // The expansion registers again only because disabling unregistered it.
        expect(run("reload"), "[INFO] [Rankcognito] PlaceholderAPI expansion registered.");
    }

    @Test
    void integrationsAndMetricsTurnedOffStayOffWithTheirPluginsPresent() throws IOException {
        // Each pair turns one integration, or metrics, from true to false.
        startWithAlice("  tab:\n    enabled: true", "  tab:\n    enabled: false", "luckperms:\n    enabled: true", "luckperms:\n    enabled: false",
                "placeholderapi:\n    enabled: true", "placeholderapi:\n    enabled: false", "metrics:\n  enabled: true", "metrics:\n  enabled: false");
        List<String> out = run("cmd Alice /hiderank", "wait 3", "tab", "papi Alice %rankcognito_hidden%", "cmd Alice /hiderank", "wait 3");
        expect(out, "[to Alice] Rank hidden.", "[papi] %rankcognito_hidden%", "[to Alice] Rank visible again.");
        // A bare tab line means TAB got no mask values while Alice was hidden.
        assertTrue(out.contains("[tab Alice] "));
        assertFalse(server.printed().stream().anyMatch(line -> line.contains("integration enabled") || line.contains("[LuckPerms] Loaded")
                || line.contains("expansion registered") || line.contains("bStats")));
        // With metrics off, the bStats folder is never created.
        assertFalse(Files.exists(folder.resolve("plugins/bStats")));
    }
}
