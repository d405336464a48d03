/*
 * Checks the mod's start-up: the load log line, creation of both JSON files under config/,
 * normalising of the server settings, and the fall back to defaults when a file cannot be parsed.
 * Each test checks both what is written on disk and how the commands then behave.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugModTest extends HostCase {

    @Test
    void initCreatesBothFilesAndRegistersTheCommands() throws Exception {
        assertTrue(start().contains("[log INFO] Hug Fabric loaded."));
        // With no server config present, start() writes one, and private commands are on by
        // default.
        assertTrue(saved("hug-fabric-server.json", "privateCommands.enabled").getAsBoolean());
        assertTrue(run("join Alice", "join Bob", "Alice /hug").contains("[Alice] §dYou hug §bBob"));
        run("stop");
        // The count is read after the typed "stop", so the hug data is on disk once the host has
        // stopped.
        assertEquals(1, saved("hug-fabric.json", "hugStats." + uuid("Alice")).getAsInt());
    }

    @Test
    void settingsAreNormalizedOnDiskAndHonoured() throws Exception {
        write("config/hug-fabric-server.json",
                "{\"hug\":{\"regenerationEnabled\":false},\"privateCommands\":{\"enabled\":false,\"playerOne\":\" Alice \",\"playerTwo\":null}}");
        start();
        // The padded " Alice " is stored trimmed.
        assertEquals("Alice", saved("hug-fabric-server.json", "privateCommands.playerOne").getAsString());
        // The null partner name is stored as an empty string rather than null.
        assertEquals("", saved("hug-fabric-server.json", "privateCommands.playerTwo").getAsString());
        String out = run("join Alice", "join Bob", "Alice /hug", "Alice /kiss");
        has(out, "[Alice] §dYou hug §bBob", "[Alice] §cThat command does not exist.");
        // With regenerationEnabled false the hug still works but prints no effect line.
        assertFalse(out.contains("[effect"));
    }

    @Test
    void unreadableFilesFallBackToDefaults() throws Exception {
        // The hug count "many" is not a number, so the whole data file is rejected, and the valid
        // marriage in it is lost with it.
        write("config/hug-fabric.json", "{\"marriages\":{\"" + uuid("Alice") + "\":\"" + uuid("Bob") + "\"},\"hugStats\":{\"x\":\"many\"}}");
        write("config/hug-fabric-server.json", "{bad");
        has(start(), "[log ERROR] Could not load hug data, using empty defaults",
                "[log ERROR] Could not load hug server configuration, using defaults");
        // The unparsable server config is left as written and not replaced by defaults on disk.
        assertEquals("{bad", java.nio.file.Files.readString(DIR.resolve("config/hug-fabric-server.json")));
        has(run("join Alice", "join Bob", "Alice /marry info", "Alice /hug"), "[Alice] §eYou are not married to anyone right now.", "[effect Alice]");
        // Only the new hug remains in the rewritten data file; the rejected "x" entry is gone.
        assertEquals("{\"" + uuid("Alice") + "\":1}", saved("hug-fabric.json", "hugStats").toString());
    }
}
