/*
 * Each test starts one host on a fresh temporary server folder, feeds it console lines, and reads
 * the resulting config.yml back with SnakeYAML. stopHost shuts the host down after every test.
 */
package de.bridedex.hug;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;
import stubs.bukkit.Console;

/** Starts the built plug-in in the Bukkit stand-in host, as the server does, and types lines into it. */
abstract class HostCase {
    @TempDir
    Path dir;
    Console host;

    String start(String... configLines) throws IOException {
        return start(true, configLines);
    }

    /**
     * When config lines are given, they are written before the host starts so the plug-in loads
     * them; with none, the plug-in writes its defaults. Plug-in classes come from target/classes
     * under the basedir system property, and the PrintStream handed to the host writes nowhere.
     */
    String start(boolean placeholderApi, String... configLines) throws IOException {
        if (configLines.length > 0) {
            Files.createDirectories(dir.resolve("plugins/Hug"));
            Files.write(dir.resolve("plugins/Hug/config.yml"), java.util.List.of(configLines));
        }
        host = new Console(Path.of(System.getProperty("basedir"), "target", "classes"), dir, placeholderApi,
                new PrintStream(OutputStream.nullOutputStream()));
        return host.start();
    }

    /**
     * Starting again without config lines keeps the config.yml saved before the stop, so persisted
     * data is reloaded.
     */
    String restart() throws IOException {
        host.stop();
        return start();
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.execute(line));
        }
        return out.toString();
    }

    /** A value of the saved config.yml, by dotted path. */
    @SuppressWarnings("unchecked")
    Object saved(String path) throws IOException {
        // A path that passes through a scalar fails with ClassCastException, and a missing key
        // gives null.
        Object node = new Yaml().load(Files.readString(dir.resolve("plugins/Hug/config.yml")));
        for (String key : path.split("\\.")) {
            node = node == null ? null : ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    static String uuid(String name) {
        // Derives the same name-based UUID that offline-mode servers give a player name.
        return java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    @AfterEach
    void stopHost() {
        if (host != null) {
            host.stop();
        }
    }
}
