/*
 * Exercises the Hug server mod end to end through HostCase's console host: startup writes a
 * normalized settings file and registers the commands and a join hook, unreadable JSON falls back
 * to defaults, legacy privateCommands settings move into coupleCommands, and stats, marriages and
 * remembered names outlive a restart. Each test calls start(), feeds scripted lines such as "join
 * Alice" or "Alice /hug" to run(), and checks either the output text or values read back from the
 * saved JSON by dotted path.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugModTest extends HostCase {
    /**
     * Server settings file name; tests write it under config/ and read it back through saved(S,
     * path).
     */
    static final String S = "hug-fabric-server.json";

    @Test
    void initWritesNormalizedSettingsAndRegistersCommandsAndJoinHook() throws Exception {
        assertTrue(start().contains("[log INFO] Hug Fabric loaded."));
        // With no settings file, the saved mode is configured_pair, and the legacy privateCommands
        // section is written too, enabled.
        assertEquals("configured_pair", saved(S, "coupleCommands.mode").getAsString());
        assertTrue(saved(S, "privateCommands.enabled").getAsBoolean());
        assertTrue(saved(S, "hug.regenerationEnabled").getAsBoolean());
        // Tab after "/" lists the four commands in alphabetical order, and joining stores Alice's
        // name under her uuid in the data file.
        assertTrue(run("join Alice", "tab Alice /").contains("[tab] cuddle, hug, kiss, marry"));
        assertEquals("Alice", saved("hug-fabric.json", "playerNames." + uuid("Alice")).getAsString());
    }

    @Test
    void unreadableJsonFallsBackToDefaults() throws Exception {
        // Both files are cut off mid-object, so neither parses.
        write("config/" + S, "{\"coupleCommands\": {");
        write("config/hug-fabric.json", "{\"hugStats\": [");
        String log = start();
        has(log, "[log ERROR] Could not load hug data, using empty defaults",
                "[log ERROR] Could not load hug server configuration, using defaults");
        restart();
        // The unreadable settings stay on disk for the admin to mend.
        assertEquals("{\"coupleCommands\": {", java.nio.file.Files.readString(DIR.resolve("config/" + S)));
        // Stopping saves the data, so the unreadable file is replaced by the empty defaults.
        assertTrue(saved("hug-fabric.json", "hugStats").getAsJsonObject().isEmpty());
        // Hugging still grants regeneration, so the defaults are in force in memory even though
        // the broken settings file was kept.
        has(run("join Alice", "join Bob", "Alice /hug"), "[effect Alice] REGENERATION 40 1");
    }

    @Test
    void legacyPrivateCommandsAreMigratedAndSettingsNormalized() throws Exception {
        // Legacy-only layout: the names sit in privateCommands, one padded with spaces and in
        // lower case.
        write("config/" + S, "{\"hug\": {\"regenerationEnabled\": false},"
                + " \"privateCommands\": {\"enabled\": true, \"playerOne\": \" alice \", \"playerTwo\": \"Bob\"}}");
        start();
        // The migrated name " alice " is trimmed to "alice" but keeps its case.
        assertEquals("alice", saved(S, "coupleCommands.playerOne").getAsString());
        assertEquals("Bob", saved(S, "coupleCommands.playerTwo").getAsString());
        // Alice may kiss although the stored name is "alice", so the pair check ignores case; the
        // legacy regenerationEnabled false removes the hug effect.
        String out = run("join Alice", "join Bob", "Alice /kiss", "Alice /hug");
        has(out, "[Alice] §dYou give Bob your sweetest kiss. <3");
        assertFalse(out.contains("REGENERATION"), out);

        host.stop();
        // One couple name set: the legacy names are ignored and overwritten; legacy "enabled": false wins.
        write("config/" + S, "{\"coupleCommands\": {\"mode\": \" Everyone \", \"playerOne\": \" Carol\"},"
                + " \"privateCommands\": {\"enabled\": false, \"playerOne\": \"Alice\", \"playerTwo\": \"Bob\"}}");
        start();
        // The mode " Everyone " is trimmed and lower-cased.
        assertEquals("everyone", saved(S, "coupleCommands.mode").getAsString());
        assertFalse(saved(S, "coupleCommands.enabled").getAsBoolean());
        // The unset second name is saved as an empty string.
        assertEquals("", saved(S, "coupleCommands.playerTwo").getAsString());
        // privateCommands is rewritten from the migrated values, with " Carol" trimmed.
        assertEquals("Carol", saved(S, "privateCommands.playerOne").getAsString());

        host.stop();
        write("config/" + S, "{\"coupleCommands\": {\"mode\": \"sometimes\"}}");
        start();
        // An unknown mode falls back to configured_pair.
        assertEquals("configured_pair", saved(S, "coupleCommands.mode").getAsString());
    }

    @Test
    void dataAndNamesOfJoinedPlayersSurviveRestart() throws Exception {
        start();
        // Alice ends with 2 hugs and Bob with 1; the couple's heart symbol is changed once and PvP
        // turned on.
        run("join Alice", "join Bob", "Alice /hug", "Alice /hug", "Bob /hug", "Alice /marry Bob", "Bob /marry accept",
                "Alice /marry heart", "Alice /marry pvp on");
        host.stop();
        // Without the profile cache, player names can only come from the mod's own data.
        java.nio.file.Files.delete(DIR.resolve("usercache.json"));
        start();
        // The new server knows no profiles: Bob's name comes from what the join hook remembered.
        String out = run("join Alice", "Alice /marry info", "Alice /hug top", "Alice /marry heart");
        // Bob never rejoins: marry info names him from the remembered names, while hug top shows
        // his uuid. The second heart change gives <3 again after the first gave ♥, so the first
        // change survived the restart.
        has(out, "[Alice] §dYou are married to Bob.", "[Alice] §7PvP: ON", "§71. §bAlice§7 - §d2 hugs",
                "§72. §b" + uuid("Bob") + "§7 - §d1 hugs", "New heart symbol: §4<3");
    }
}
