/*
 * Drives the /hiderank command and its aliases through console lines on a fresh server for each
 * test, and checks the chat, sound, action-bar and list lines that it prints. Each test starts the
 * server with config.yml text swapped by replacement pairs and then joins Alice and Bob. Later
 * config calls rewrite the file, and a reload or a restart follows them. Most checks use expect,
 * which only needs each expected text to begin some printed line, so order and extra lines go
 * unchecked. assertEquals is used where the exact list, or its emptiness, matters.
 */
package com.garrevik.rankcognito;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Alice plays with plugin.yml's default permissions; Bob is an operator.
 */
class CommandTest extends ServerTest {

    /**
     * Replacements are pairs of old and new config.yml text; Bob joins with op while Alice does
     * not.
     */
    private void startWithPlayers(String... replacements) throws IOException {
        start(List.of(), replacements);
        run("wait 2", "join Alice", "join Bob op");
    }

    /**
     * Counts the printed lines that begin with prefix: for example 1 for "[sound Alice]" when the
     * sound played once.
     */
    private long count(List<String> printed, String prefix) {
        return printed.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    void hideShowAndToggleActOnSelfAndOthers() throws IOException {
        startWithPlayers();
        expect(run("cmd Bob /hiderank hide Alice"), "[to Bob] Hid the rank of Alice.",
                "[sound Alice] ENTITY_EXPERIENCE_ORB_PICKUP 0.6 1.2", "[actionbar Alice] Your rank is hidden");
        // Hiding a player who is already hidden prints nothing at all to Bob, while Alice hiding
        // herself again is told Already hidden.
        assertEquals(List.of(), run("cmd Bob /hiderank hide Alice"));
        expect(run("cmd Alice /hiderank hide"), "[to Alice] Already hidden.");
        expect(run("cmd Bob /hiderank show Alice"), "[to Bob] Showed the rank of Alice.");
        assertEquals(List.of(), run("cmd Bob /hiderank show Alice"));
        expect(run("cmd Alice /hiderank show"), "[to Alice] Already visible.");
        expect(run("cmd Alice /hiderank toggle"), "[to Alice] Rank hidden.");
        // Toggling a hidden Alice shows her again; three ticks later her list line has plain names
        // and team=none.
        expect(run("cmd Bob /hiderank toggle Alice", "wait 3", "list"), "[to Bob] Showed the rank of Alice.",
                "[list] Alice display='Alice' list='Alice' team=none");
    }

    @Test
    void bareNameTogglesAnotherAndMessagesThemOnlyWhenBroadcasting() throws IOException {
        startWithPlayers();
        List<String> out = run("cmd Bob /hiderank Alice");
        expect(out, "[to Bob] Hid the rank of Alice.", "[sound Alice] ENTITY_EXPERIENCE_ORB_PICKUP", "[actionbar Alice] Your rank is hidden");
        // With broadcast-on-toggle at its bundled false, Alice gets no chat line when Bob toggles
        // her, though the sound and action bar still reach her.
        assertEquals(0, count(out, "[to Alice]"));
        // Turning broadcasting on takes effect through the reload in the next run, before Bob's
        // second toggle sends Alice Rank visible again.
        config("broadcast-on-toggle: false", "broadcast-on-toggle: true");
        expect(run("cmd console /hiderank reload", "cmd Bob /hiderank Alice"), "[to Bob] Showed the rank of Alice.", "[to Alice] Rank visible again.");
    }

    @Test
    void statusTellsWhetherHidden() throws IOException {
        startWithPlayers();
        // Drops the Hid the rank of confirmation, so that the list holds exactly the two status
        // answers in the order asked.
        assertEquals(List.of("[to Alice] Visible", "[to Bob] Hidden (Alice)"),
                run("cmd Alice /hiderank status", "cmd Bob /hiderank hide Alice", "cmd Bob /hiderank status Alice").stream()
                        .filter(line -> line.startsWith("[to") && !line.contains("rank of")).toList());
    }

    @Test
    void reloadRereadsConfigAndRemasksOnlineHiddenPlayers() throws IOException {
        startWithPlayers();
        run("cmd Alice /hiderank", "wait 3");
        // Changes the mask prefix from [Player] to [Anon] while Alice is already hidden; the
        // reload must remask her without a new toggle.
        config("[Player]", "[Anon]");
        expect(run("cmd Bob /hiderank reload", "wait 3", "list"), "[to Bob] Reloaded.",
                "[list] Alice display='[Anon] Alice' list='[Anon] Alice' team=rc_hidden prefix='[Anon] '");
    }

    @Test
    void helpListsTheConfiguredLinesOrFallsBackToOne() throws IOException {
        startWithPlayers();
        expect(run("cmd Alice /hiderank help"), "[to Alice] /hiderank - hide or show your rank", "[to Alice] /hiderank reload");
        // Empties the help list and moves its old items under an unused key; help then falls back
        // to a single built-in line.
        config("  help:\n", "  help: []\n  unused-help:\n");
        expect(run("cmd console /hiderank reload", "cmd Alice /hiderank help"), "[to Alice] /hiderank — toggle rank visibility");
    }

    @Test
    void deniedUnknownAndConsoleRequestsGetTheirMessages() throws IOException {
        startWithPlayers();
        // Exact order of ten lines: three for Alice acting on Bob or reloading, two for the
        // offline Carol, two for the console, two after Alice loses rankcognito.use and one after
        // Bob loses rankcognito.admin.others. The perm lines themselves print nothing.
        assertEquals(List.of("[to Alice] No permission.", "[to Alice] No permission.", "[to Alice] No permission.",
                        "[to Bob] Not found.", "[to Bob] Not found.", "[to console] Players only.", "[to console] Players only.",
                        "[to Alice] No permission.", "[to Alice] No permission.", "[to Bob] No permission."),
                run("cmd Alice /hiderank Bob", "cmd Alice /hiderank hide Bob", "cmd Alice /hiderank reload",
                        "cmd Bob /hiderank Carol", "cmd Bob /hiderank status Carol", "cmd console /hiderank Alice", "cmd console /hiderank hide",
                        "perm Alice rankcognito.use false", "cmd Alice /hiderank", "cmd Alice /hiderank hide",
                        "perm Bob rankcognito.admin.others false", "cmd Bob /hiderank show Alice"));
    }

    @Test
    void disabledSubcommandsFallThroughAndEveryAliasRunsTheHandler() throws IOException {
        // Turns off the reload and toggle subcommands and adds an alias, unlisted, that plugin.yml
        // does not define.
        startWithPlayers("reload: true", "reload: false", "toggle: true", "toggle: false", "    - hr\n", "    - hr\n    - unlisted\n");
        expect(server.printed(), "[WARNING] [Rankcognito] Command /unlisted is not defined in plugin.yml — skipping.",
                "[INFO] [Rankcognito] Registered 3 command(s): hiderank, rankcognito, hr, unlisted");
        // With reload off, the word reload is read as a player name, so Bob gets Not found.
        expect(run("cmd Bob /hiderank reload"), "[to Bob] Not found.");
        // With toggle off, the bare hr alias prints the first help line instead of toggling.
        expect(run("cmd Alice /hr"), "[to Alice] /hiderank - hide or show your rank");
        expect(run("cmd Alice /rankcognito hide"), "[to Alice] Rank hidden.");
    }

    @Test
    void presetSoundAndActionBarSettingsShapeTheFeedback() throws IOException {
        // Switches to the guest preset, names a sound that does not exist and blanks the show
        // action-bar text; Alice then hides and shows.
        startWithPlayers("preset: custom", "preset: guest", "ENTITY_EXPERIENCE_ORB_PICKUP", "NO_SUCH_SOUND",
                "show: \"<green>Your rank is visible\"", "show: \"\"");
        List<String> out = run("cmd Alice /hiderank", "wait 3", "list", "cmd Alice /hiderank");
        // The sound line is expected to name BLOCK_NOTE_BLOCK_PLING instead of the unknown sound.
        expect(out, "[list] Alice display='[Guest] Alice *' list='[Guest] Alice *' team=rc_hidden prefix='[Guest] ' suffix=' *'",
                "[actionbar Alice] Your rank is hidden", "[sound Alice] BLOCK_NOTE_BLOCK_PLING");
        // Two toggles give only one sound line and one action-bar line, the latter carrying the
        // hide text because the show text is blank.
        assertEquals(1, count(out, "[sound Alice]"));
        assertEquals(1, count(out, "[actionbar Alice]"));
    }

    @Test
    void egoCheckPicksOnePrefixPerEnabledAtThatHoldsAcrossReloadAndRestart() throws IOException {
        // enabled-at 3 seeds the pick of the third satirical prefix.
        Files.createDirectories(folder.resolve("plugins/Rankcognito"));
        // A saved entry with enabled-at 3 exists before start, so Alice is hidden from her first
        // join.
        Files.writeString(folder.resolve("plugins/Rankcognito/hidden-players.yml"), "players:\n  " + ALICE + ":\n    enabled-at: 3\n");
        startWithPlayers("ego-check-mode: false", "ego-check-mode: true", "suffix: \"\"", "suffix: \" *\"");
        String masked = "[list] Alice display='[Definitely Not Staff] Alice' list='[Definitely Not Staff] Alice'";
        expect(run("wait 4", "list"), masked);
        expect(run("cmd Bob /hiderank reload", "wait 3", "list"), masked);
        server.stop();
        // The restart keeps ego-check on but leaves the suffix at its bundled empty text, and the
        // same satirical prefix must come back.
        start(List.of(), "ego-check-mode: false", "ego-check-mode: true");
        expect(run("wait 2", "join Alice", "wait 4", "list"), masked + " team=rc_hidden prefix='[Definitely Not Staff] ' suffix=''");
    }
}
