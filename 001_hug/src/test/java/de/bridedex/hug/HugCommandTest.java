/*
 * Covers the range, messages, regeneration and saved hug count of /hug, then the ordering, name
 * lookup and persistence of /hug top across a restart.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugCommandTest extends HostCase {

    @Test
    void hugTheNearestPlayerStrictlyWithinTenBlocks() throws Exception {
        start();
        // Bob at exactly ten blocks and Carol in another world are both out of reach, so the first
        // hug finds nobody. Moving Bob to 9.9 brings him in.
        run("join Alice", "join Bob world 10 64 0", "join Carol world_nether 1 64 0");
        assertTrue(run("Alice /hug").contains("[Alice] §eThere is nobody nearby to hug right now :("));
        String out = run("tp Bob world 9.9 64 0", "Alice /hug");
        assertTrue(out.contains("[Alice] §dYou hug §bBob§d tightly! ♥"));
        assertTrue(out.contains("[Bob] §bAlice§d gives you a big hug! ♥"));
        assertTrue(out.contains("[effect Alice] REGENERATION 40 1"));
        assertTrue(out.contains("[particles] HEART=26"));
        // Only the hugger's count is stored, under the UUID that uuid derives from the name.
        assertEquals(1, saved("hugStats." + uuid("Alice")));
        assertTrue(run("/hug").contains("[console] §cOnly players can use this command."));
    }

    @Test
    void topListsTheBestHuggersAndSurvivesARestart() throws Exception {
        // The seeded stats give a never-joined Ghost one hug and put 4 under a key that is not a
        // UUID.
        start("hug:", "  regenerationEnabled: false", "hugStats:", "  " + uuid("Ghost") + ": 1", "  bad: 4");
        run("join Alice", "join Bob");
        assertEquals("[tab] top", run("tab Alice /hug ").trim());
        assertFalse(run("Bob /hug", "Bob /hug").contains("[effect"));
        run("quit Bob");
        String top = run("Alice /hug top");
        // Bob is offline yet still named, Ghost has never played and so shows as Unknown, and the
        // 4 under the bad key is ranked above neither of them.
        assertTrue(top.indexOf("§51. §dBob §7- §b2 §7hugs") < top.indexOf("§52. §dUnknown §7- §b1 §7hugs"), top);
        restart();
        run("join Alice");
        assertTrue(run("Alice /hug top").contains("§51. §dBob §7- §b2 §7hugs"));
    }

    @Test
    void topWithoutHugs() throws Exception {
        start();
        assertTrue(run("join Alice", "Alice /hug top").contains("[Alice] §eNo hugs have been counted yet."));
    }
}
