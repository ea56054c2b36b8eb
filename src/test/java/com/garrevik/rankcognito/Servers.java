package com.garrevik.rankcognito;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import standin.StandinServer;

/**
 * Starts the stand-in Paper server on the plugin's compiled classes, as the README's start line
 * does on its jar, and runs console lines on it.
 */
final class Servers {

    static final String ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString();

    private Servers() {
    }

    static StandinServer start(Path folder, String... standins) {
        return new StandinServer(folder.toFile(), "target/classes", standins);
    }

    /**
     * Runs the lines and returns what the server printed meanwhile.
     */
    static List<String> run(StandinServer server, String... lines) {
        int from = server.printed().size();
        for (String line : lines) {
            server.console(line);
        }
        return List.copyOf(server.printed().subList(from, server.printed().size()));
    }

    /**
     * Writes the bundled config.yml to the data folder with each pair (old text, new text) replaced.
     */
    static void config(Path folder, String... replacements) throws IOException {
        String text = Files.readString(Path.of("target/classes/config.yml"));
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.createDirectories(folder.resolve("plugins/Rankcognito"));
        Files.writeString(folder.resolve("plugins/Rankcognito/config.yml"), text);
    }
}
