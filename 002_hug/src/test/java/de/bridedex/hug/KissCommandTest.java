/*
 * Puts /kiss through the configured-pair, married-only and everyone modes and the disabled case.
 * Player positions test the five-block reach, other worlds and offline partners.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KissCommandTest extends HostCase {

    @Test
    void theConfiguredPairKissesWithinFiveBlocks() throws Exception {
        start("coupleCommands:", "  playerOne: Alice", "  playerTwo: Bob");
        // Carol is closer to Bob, but in configured-pair mode Bob's kiss goes to Alice, four
        // blocks away.
        run("join Alice", "join Bob world 4 64 0", "join Carol world 1 64 0");
        String out = run("Bob /kiss");
        assertTrue(out.contains("[Bob] §dYou give §bAlice §dyour sweetest kiss. <3"));
        assertTrue(out.contains("[Alice] §bBob §dgives you a loving kiss. <3"));
        assertTrue(out.contains("[sound Alice] BLOCK_AMETHYST_BLOCK_CHIME 0.6 1.2"));
        assertTrue(out.contains("[particles] HEART=50"));

        assertTrue(run("Carol /kiss").contains("[Carol] §cThat command does not exist."));
        // 5.1 blocks is past the reach.
        assertTrue(run("tp Bob world 5.1 64 0", "Alice /kiss").contains("[Alice] §eYour partner is not nearby."));
        assertTrue(run("tp Bob world_nether 0 64 0", "Alice /kiss").contains("[Alice] §eYour partner is not nearby."));
        assertTrue(run("quit Bob", "Alice /kiss").contains("[Alice] §eYour partner is not online right now."));
    }

    @Test
    void disabledOrHalfConfiguredPairs() throws Exception {
        start("coupleCommands:", "  enabled: false", "  playerOne: Alice", "  playerTwo: Bob");
        assertTrue(run("join Alice", "join Bob", "Alice /kiss").contains("[Alice] §cThat command does not exist."));
        // Stopping first lets the next start write a new config.yml into the same folder.
        host.stop();
        // With only one name configured, the missing partner is reported as offline.
        start("coupleCommands:", "  playerOne: Alice");
        assertTrue(run("join Alice", "join Bob", "Alice /kiss").contains("[Alice] §eYour partner is not online right now."));
    }

    @Test
    void marriedOnlyKissesTheSpouse() throws Exception {
        start("coupleCommands:", "  mode: married_only");
        run("join Alice", "join Bob", "join Carol");
        assertTrue(run("Alice /kiss").contains("[Alice] §eYou must be married to use that command."));
        run("Alice /marry Bob", "Bob /marry accept");
        assertTrue(run("Alice /kiss").contains("[Bob] §bAlice §dgives you a loving kiss. <3"));
        // Carol's partner is herself, and a self-married player gets the offline message instead
        // of kissing herself.
        assertTrue(run("Carol /marry Carol", "Carol /kiss").contains("[Carol] §eYour partner is not online right now."));
    }

    @Test
    void everyoneKissesTheNearestPlayer() throws Exception {
        start("coupleCommands:", "  mode: everyone");
        // Carol, two blocks away, is nearer than Bob at five.
        run("join Alice", "join Bob world 5 64 0", "join Carol world -2 64 0");
        assertTrue(run("Alice /kiss").contains("[Carol] §bAlice §dgives you a loving kiss. <3"));
        // With Carol gone, Bob at exactly five blocks is still in reach; at 5.5 he is not.
        assertTrue(run("quit Carol", "Alice /kiss").contains("[Bob] §bAlice §dgives you a loving kiss. <3"));
        assertTrue(run("tp Bob world 5.5 64 0", "Alice /kiss").contains("[Alice] §eThere is nobody nearby right now."));
    }
}
