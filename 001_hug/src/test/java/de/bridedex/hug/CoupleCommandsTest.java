/*
 * Each test writes the couple-command settings into config.yml before starting. It then places
 * players at fixed coordinates, so that distance, world, online state and mode decide which
 * message /kiss or /cuddle produces.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /kiss and /cuddle in the three couple-command modes. */
class CoupleCommandsTest extends HostCase {

    @Test
    void configuredPairKissesAndCuddles() throws Exception {
        // The configured name "alice" still matches the player Alice, so the pair names are
        // compared without regard to case.
        start("coupleCommands:", "  playerOne: alice", "  playerTwo: Bob");
        // Bob stands five blocks from Alice. The two hits hurt both players, so the full health in
        // the later status line comes from the cuddle.
        run("join Alice", "join Bob world 0 64 5", "join Carol", "Alice hit Bob", "Bob hit Alice");
        String out = run("Alice /cuddle");
        assertTrue(out.contains("[Alice] §dYou cuddle up gently to §bBob§d. <3"));
        assertTrue(out.contains("[Bob] §bAlice §dholds you close. <3"));
        assertTrue(out.contains("[sound Bob] ENTITY_CAT_PURR 0.4 1.0"));
        assertTrue(out.contains("[particles] CLOUD=10 HAPPY_VILLAGER=6 HEART=16"));
        assertEquals("[status Bob] health=20.0 food=20 saturation=20.0 effects=", run("status Bob").trim());
        assertTrue(run("Bob /kiss").contains("[Alice] §bBob §dgives you a loving kiss. <3"));
        // Carol is outside the configured pair, so for her the command reports itself as
        // nonexistent.
        assertTrue(run("Carol /cuddle").contains("[Carol] §cThat command does not exist."));
        // At 5.1 blocks Bob is past the five-block reach that held at exactly 5.
        assertTrue(run("tp Bob world 0 64 5.1", "Alice /cuddle").contains("[Alice] §eYour partner is not nearby."));
        assertTrue(run("quit Bob", "Alice /kiss").contains("[Alice] §eYour partner is not online right now."));
    }

    @Test
    void marriedOnlyAndEveryone() throws Exception {
        start("coupleCommands:", "  mode: married_only");
        run("join Alice", "join Bob", "join Carol world 2 64 0");
        assertTrue(run("Alice /cuddle").contains("[Alice] §eYou must be married to use that command."));
        run("Alice /marry Bob", "Bob /marry accept");
        assertTrue(run("Bob /cuddle").contains("[Alice] §bBob §dholds you close. <3"));
        // The same coordinates in another world still count as not nearby.
        assertTrue(run("tp Bob world_nether 0 64 0", "Alice /kiss").contains("[Alice] §eYour partner is not nearby."));

        // The mode switch takes effect at once, without a restart.
        run("op Alice", "Alice /marry couplecommands everyone");
        assertTrue(run("Alice /cuddle").contains("[Carol] §bAlice §dholds you close. <3"));
        assertTrue(run("Alice /kiss").contains("[Carol] §bAlice §dgives you a loving kiss. <3"));
        // At nine blocks Carol is out of reach, and Bob is still in the nether.
        assertTrue(run("tp Carol world 9 64 0", "Alice /cuddle").contains("[Alice] §eThere is nobody nearby right now."));
    }

    @Test
    void disabledCommandsDoNotExist() throws Exception {
        start("coupleCommands:", "  enabled: false", "  mode: everyone");
        run("join Alice", "join Bob");
        assertTrue(run("Alice /cuddle").contains("[Alice] §cThat command does not exist."));
        assertTrue(run("Alice /kiss").contains("[Alice] §cThat command does not exist."));
    }
}
