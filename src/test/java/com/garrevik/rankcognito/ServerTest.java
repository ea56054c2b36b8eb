package com.garrevik.rankcognito;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Starts the stand-in Paper server on the plugin's compiled classes, as the README's start line
 * does on its jar, and runs console lines on it.
 */
abstract class ServerTest {

    /**
     * The UUID an offline-mode server gives Alice: a name-based UUID of "OfflinePlayer:" plus the
     * name.
     */
    static final String ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)).toString();
    static final List<String> ALL_PLUGINS = List.of("TAB", "LuckPerms", "PlaceholderAPI");

    @TempDir
    Path folder;
    StandinServer server;

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Writes config.yml with the replacements, then starts the server with the stand-in plugins named.
     */
    void start(List<String> standins, String... replacements) throws IOException {
        config(replacements);
        // Loads the plugin from target/classes, so the build must have compiled it first.
        server = new StandinServer(folder.toFile(), "target/classes", standins.toArray(String[]::new));
    }

    /**
     * Writes the bundled config.yml to the data folder with each pair (old text, new text) replaced.
     */
    void config(String... replacements) throws IOException {
        String text = Files.readString(Path.of("target/classes/config.yml"));
        // An odd count throws on the missing partner. Each replacement is literal and replaces
        // every match, and a later pair sees the result of earlier ones. A pair that matches
        // nothing is silently ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.createDirectories(folder.resolve("plugins/Rankcognito"));
        Files.writeString(folder.resolve("plugins/Rankcognito/config.yml"), text);
    }

    /**
     * Runs the lines and returns what the server printed meanwhile.
     */
    List<String> run(String... lines) {
        // Lines printed before this call are excluded.
        int from = server.printed().size();
        for (String line : lines) {
            server.console(line);
        }
        // Copied, so later output does not change the returned list.
        return List.copyOf(server.printed().subList(from, server.printed().size()));
    }

    /**
     * Asserts that each expected text begins one of the printed lines.
     */
    static void expect(List<String> printed, String... expected) {
        for (String text : expected) {
            // Expected texts may match in any order, and one printed line may satisfy several.
            assertTrue(printed.stream().anyMatch(line -> line.startsWith(text)), () -> "no line " + text + " in " + printed);
        }
    }
}
