package de.bridedex.hug;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import stubs.fabric.Console;

/**
 * Starts the built mod in the Fabric stand-in host, as the loader does, and types lines into it. The
 * host's directory is the working directory (where the mod reads ops.json), emptied before each test.
 */
abstract class HostCase {
    static final Path DIR = Path.of("").toAbsolutePath();
    Console host;

    @BeforeEach
    void emptyDirectory() throws IOException {
        try (Stream<Path> files = Files.walk(DIR)) {
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(DIR)).forEach(path -> path.toFile().delete());
        }
    }

    String start() {
        host = new Console(Path.of(System.getProperty("basedir"), "target", "classes"), DIR, new PrintStream(OutputStream.nullOutputStream()));
        return host.start();
    }

    String restart() {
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

    void write(String file, String text) throws IOException {
        Files.createDirectories(DIR.resolve(file).getParent());
        Files.writeString(DIR.resolve(file), text);
    }

    /** A value of a saved JSON file under config/, by dotted path. */
    JsonElement saved(String file, String path) throws IOException {
        JsonElement node = JsonParser.parseString(Files.readString(DIR.resolve("config").resolve(file)));
        for (String key : path.split("\\.")) {
            node = node == null || node.isJsonNull() ? null : node.getAsJsonObject().get(key);
        }
        return node;
    }

    /** Asserts that the printed lines contain every part. */
    static void has(String out, String... parts) {
        for (String part : parts) {
            org.junit.jupiter.api.Assertions.assertTrue(out.contains(part), () -> "no <" + part + "> in:\n" + out);
        }
    }

    static String uuid(String name) {
        return java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    @AfterEach
    void stopHost() {
        if (host != null) {
            host.stop();
        }
    }
}
