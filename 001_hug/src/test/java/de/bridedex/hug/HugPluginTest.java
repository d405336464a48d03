/*
 * Starts the plug-in with no config or with legacy settings, and inspects the log and the
 * config.yml it saves.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugPluginTest extends HostCase {

    @Test
    void enableWritesTheDefaultConfigAndRegistersEverything() throws Exception {
        // Without PlaceholderAPI everything else still registers, and only the heart placeholder
        // is logged as unavailable.
        String log = start(false);
        for (String part : new String[] {"/hug command", "/marry command", "ChatListener", "DamageListener", "/kiss command", "/cuddle command"}) {
            assertTrue(log.contains("[log INFO] " + part + " registered."), part);
        }
        assertTrue(log.contains("PlaceholderAPI is not installed or not enabled; %hug_heart% is unavailable."));
        assertEquals("configured_pair", saved("coupleCommands.mode"));
        assertEquals("", saved("privateCommands.playerOne"));
    }

    @Test
    void legacyNamesAreMigratedAndAnExplicitFalseIsMirrored() throws Exception {
        // The quoted name keeps its spaces in YAML, so the saved "Alice" shows that the legacy
        // names are trimmed when moved under coupleCommands. The unknown mode falls back to
        // configured_pair.
        start("privateCommands:", "  playerOne: ' Alice '", "  playerTwo: Bob", "coupleCommands:", "  enabled: false", "  mode: nonsense");
        assertEquals("Alice", saved("coupleCommands.playerOne"));
        assertEquals("configured_pair", saved("coupleCommands.mode"));
        assertEquals(false, saved("privateCommands.enabled"));
        assertTrue(run("join Alice", "join Bob", "Alice /cuddle").contains("[Alice] §cThat command does not exist."));
    }
}
