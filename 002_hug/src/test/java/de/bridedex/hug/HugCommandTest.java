/*
 * Exercises /hug against players placed at set coordinates and checks the messages, sound,
 * regeneration, particles and saved counts. It then checks the /hug top ranking and how it treats
 * odd stored entries.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugCommandTest extends HostCase {

    @Test
    void hugTheNearestPlayerWithinTenBlocks() throws Exception {
        start();
        // Dave at x=1 is nearest but in the nether, so Carol at 3 wins over Bob at 6.
        run("join Alice", "join Bob world 6 64 0", "join Carol world 3 64 0", "join Dave world_nether 1 64 0");
        String out = run("Alice /hug");
        assertTrue(out.contains("[Alice] §dYou hug §bCarol§d tightly! ♥"));
        assertTrue(out.contains("[Carol] §bAlice§d gives you a big hug! ♥"));
        assertTrue(out.contains("[sound Alice] ENTITY_PLAYER_LEVELUP 0.5 1.3"));
        assertTrue(out.contains("[effect Alice] REGENERATION 40 1"));
        // Regeneration goes only to the hugger.
        assertFalse(out.contains("[effect Carol]"));
        assertTrue(out.contains("[particles] HEART=26"));
        assertEquals(1, saved("hugStats." + uuid("Alice")));
        // Only the hugger's count grows; the hugged player gets no entry.
        assertEquals(null, saved("hugStats." + uuid("Carol")));
    }

    @Test
    void nobodyNearOrNotAPlayer() throws Exception {
        start();
        // At 10.5 blocks Bob is out of range, and Carol is in another world.
        run("join Alice", "join Bob world 10.5 64 0", "join Carol world_nether 0 64 0");
        assertTrue(run("Alice /hug").contains("[Alice] §eThere is nobody nearby to hug right now :("));
        assertTrue(run("/hug").contains("[console] §cOnly players can use this command."));
    }

    @Test
    void regenerationCanBeSwitchedOff() throws Exception {
        start("hug:", "  regenerationEnabled: false");
        String out = run("join Alice", "join Bob", "Alice /hug");
        assertTrue(out.contains("You hug"));
        assertFalse(out.contains("[effect"));
    }

    @Test
    void topListsTheBestHuggersAndSurvivesARestart() throws Exception {
        start();
        run("join Alice", "join Bob");
        assertTrue(run("Alice /hug top").contains("[Alice] §eNo hugs have been counted yet."));
        assertEquals("[tab] top", run("tab Alice /hug t").trim());
        // Bob ends with two hugs and Alice with one. Bob then goes offline before the ranking is
        // read.
        run("Bob /hug", "Bob /hug", "Alice /hug", "quit Bob");
        // The subcommand is matched without regard to case.
        String top = run("Alice /hug TOP");
        assertTrue(top.indexOf("§51. §dBob §7- §b2 §7hugs") < top.indexOf("§52. §dAlice §7- §b1 §7hugs"), top);

        // The counts come back from config.yml after the restart.
        restart();
        run("join Alice");
        assertTrue(run("Alice /hug top").contains("§51. §dBob §7- §b2 §7hugs"));
        assertEquals(1, saved("hugStats." + uuid("Alice")));
    }

    @Test
    void topNamesPlayersNeverSeenUnknownAndDropsBadEntries() throws Exception {
        // Ghost has five hugs but never joined, one key is not a UUID, and Zero has a count of 0.
        start("hugStats:", "  " + uuid("Ghost") + ": 5", "  not-a-uuid: 3", "  " + uuid("Zero") + ": 0");
        run("join Alice");
        String top = run("Alice /hug top");
        assertTrue(top.contains("§51. §dUnknown §7- §b5 §7hugs"));
        // Neither the bad key nor the zero count makes a second place.
        assertFalse(top.contains("§52."));
    }
}
