/*
 * Boots the plug-in with and without PlaceholderAPI, and with mixes of the legacy privateCommands
 * section and the newer coupleCommands section. It then checks the log, the saved config.yml and
 * how /kiss behaves.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugPluginTest extends HostCase {

    @Test
    void enableWritesTheDefaultConfigAndRegistersEverything() throws Exception {
        String log = start();
        for (String part : new String[] {"/hug command", "/marry command", "ChatListener", "DamageListener", "/kiss command", "/cuddle command"}) {
            assertTrue(log.contains("[log INFO] " + part + " registered."), part);
        }
        assertTrue(log.contains("PlaceholderAPI expansion registered successfully: %hug_heart%."));
        assertEquals("configured_pair", saved("coupleCommands.mode"));
        // The legacy section is written too, with its own defaults.
        assertEquals(true, saved("privateCommands.enabled"));
        assertEquals(true, saved("hug.regenerationEnabled"));
    }

    @Test
    void withoutPlaceholderApiTheHeartIsOnlyLoggedAsUnavailable() throws Exception {
        String log = start(false);
        assertTrue(log.contains("PlaceholderAPI is not installed or not enabled; %hug_heart% is unavailable."));
        // Without the expansion, the placeholder text stays as typed.
        assertTrue(run("join Alice", "Alice papi %hug_heart%").contains("[papi] %hug_heart%"));
    }

    @Test
    void legacyPrivateCommandsAreMigratedAndBothSectionsWritten() throws Exception {
        // The quoted values keep their spaces in YAML, so the saved results show the names trimmed
        // and the mode trimmed and lowercased.
        start("privateCommands:", "  enabled: true", "  playerOne: ' Alice '", "  playerTwo: Bob",
                "coupleCommands:", "  mode: ' Everyone '");
        assertEquals("Alice", saved("coupleCommands.playerOne"));
        assertEquals("Bob", saved("coupleCommands.playerTwo"));
        assertEquals(true, saved("coupleCommands.enabled"));
        assertEquals("everyone", saved("coupleCommands.mode"));
        // The legacy section keeps the names, so both sections stay in step.
        assertEquals("Alice", saved("privateCommands.playerOne"));
    }

    @Test
    void anExplicitFalseUnderCoupleCommandsWinsAndIsMirrored() throws Exception {
        // The explicit false under coupleCommands beats the legacy true.
        start("privateCommands:", "  enabled: true", "coupleCommands:", "  enabled: false", "  playerOne: Alice", "  playerTwo: Bob");
        assertEquals(false, saved("privateCommands.enabled"));
        // Disabled couple commands answer as if they did not exist.
        assertTrue(run("join Alice", "join Bob", "Alice /kiss").contains("[Alice] §cThat command does not exist."));
    }

    @Test
    void blankNewNamesFallBackToTheLegacyPair() throws Exception {
        // Blank names under coupleCommands count as unset, so the legacy pair is used without
        // being written into the new section.
        start("privateCommands:", "  playerOne: Alice", "  playerTwo: Bob",
                "coupleCommands:", "  playerOne: ''", "  playerTwo: ''");
        assertEquals("", saved("coupleCommands.playerOne"));
        assertEquals("Alice", saved("privateCommands.playerOne"));
        assertTrue(run("join Alice", "join Bob", "Alice /kiss").contains("[Bob] §bAlice §dgives you a loving kiss. <3"));
    }
}
