/*
 * Covers hugging and the couple commands as governed by the coupleCommands section of the server
 * config. That section has three modes: configured_pair, married_only and everyone. Players are
 * placed at set distances to test the ten-block hug range and the five-block range for kiss and
 * cuddle. Admins switch modes through /marry couplecommands, and each test checks the mode and
 * enabled flags that are then saved to the file.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HugCommandsTest extends HostCase {
    /**
     * File name of the server config under config/, used both when writing it and when reading it
     * back.
     */
    static final String S = "hug-fabric-server.json";

    @Test
    void hugTakesNearestPlayerInSameWorldWithinTenBlocks() throws Exception {
        start();
        has(run("join Alice", "Alice /hug top", "Alice /hug"), "[Alice] §eNo hugs have been counted yet.",
                "[Alice] §eThere is nobody nearby to hug right now :(");
        // Bob is in the nether and Carol is 10.5 blocks away, so nobody qualifies.
        has(run("join Bob minecraft:the_nether 0 64 0", "join Carol minecraft:overworld 10.5 64 0", "Alice /hug"),
                "[Alice] §eThere is nobody nearby to hug right now :(");
        has(run("tp Carol minecraft:overworld 10 64 0", "Alice /hug"), "[Alice] §dYou hug §bCarol§d tightly! <3",
                "[Carol] §bAlice gives you a big hug! <3", "[effect Alice] REGENERATION 40 1", "[particles] HEART=26");
        assertEquals(1, saved("hug-fabric.json", "hugStats." + uuid("Alice")).getAsInt());
        // Tab completion after "/hug " still offers only "top".
        has(run("Alice /hug top", "tab Alice /hug "), "[Alice] §71. §bAlice§7 - §d1 hugs", "[tab] top");
    }

    @Test
    void configuredPairModeOnlyServesThePairWithinFiveBlocks() throws Exception {
        // Lower-case "bob" still matches the player Bob.
        write("config/" + S, "{\"coupleCommands\": {\"playerOne\": \"Alice\", \"playerTwo\": \"bob\"}}");
        start();
        // Carol is close but not in the pair, so for her the command does not exist.
        has(run("join Alice", "join Carol minecraft:overworld 1 64 0", "Carol /kiss", "Alice /kiss"),
                "[Carol] §cThat command does not exist.", "[Alice] §eYour partner is not online right now.");
        has(run("join Bob minecraft:overworld 5.5 64 0", "Alice /cuddle"), "[Alice] §eYour partner is not nearby.");
        // At 5 blocks Bob is in range, whereas 5.5 was not. Alice's hit lowers his health first,
        // so the status line shows the cuddle healing him.
        String out = run("tp Bob minecraft:overworld 5 64 0", "Alice hit Bob", "Alice /cuddle", "status Bob", "Bob /kiss");
        has(out, "[Alice] §dYou cuddle up gently to Bob.", "[Bob] §bAlice holds you close.", "[sound Bob] ENTITY_CAT_PURR",
                "[status Bob] health=20.0 food=20 saturation=20.0",
                "[Bob] §dYou give Alice your sweetest kiss. <3", "[Alice] §bBob gives you a loving kiss. <3",
                "[sound Alice] BLOCK_AMETHYST_BLOCK_CHIME");
    }

    @Test
    void marriedOnlyModeServesTheSpouseOnly() throws Exception {
        write("config/" + S, "{\"coupleCommands\": {\"mode\": \"married_only\", \"playerOne\": \"Alice\", \"playerTwo\": \"Bob\"}}");
        start();
        // In married_only mode the configured pair counts for nothing: Alice and Bob are not
        // married, so the kiss is refused.
        has(run("join Alice", "join Bob minecraft:overworld 1 64 0", "join Carol minecraft:overworld 6 64 0", "Alice /kiss"),
                "[Alice] §eYou must be married to use that command.");
        // Alice's spouse Carol stands 6 blocks away, beyond the five-block range.
        has(run("Alice /marry Carol", "Carol /marry accept", "Alice /kiss"), "[Alice] §eYour partner is not nearby.");
        has(run("tp Carol minecraft:overworld 4 64 0", "Alice /kiss"), "[Alice] §dYou give Carol your sweetest kiss. <3");
        // After Carol quits, Alice's partner is offline. Bob, married to himself, is told the
        // same.
        has(run("quit Carol", "Alice /cuddle", "Bob /marry Bob", "Bob /cuddle"),
                "[Alice] §eYour partner is not online right now.", "[Bob] §eYour partner is not online right now.");
    }

    @Test
    void coupleCommandModeIsSetByAdminsAndEveryoneModeTakesTheNearest() throws Exception {
        write("config/" + S, "{\"coupleCommands\": {\"enabled\": false, \"mode\": \"everyone\", \"playerOne\": \"Alice\", \"playerTwo\": \"Bob\"}}");
        start();
        // With enabled false even everyone mode hides the commands, and non-admins cannot change
        // the setting.
        has(run("join Alice", "join Bob minecraft:overworld 1 64 0", "Bob /kiss", "Alice /marry couplecommands everyone"),
                "[Bob] §cThat command does not exist.", "[Alice] §cOnly admins can change couple command settings.");
        has(run("op Alice", "Alice /marry couplecommands", "Alice /marry couplecommands sometimes", "tab Alice /marry couplecommands "),
                "[Alice] §6Current couple command mode: everyone\n",
                "[Alice] §eUnknown couple command mode. Use configured_pair, married_only, or everyone.",
                "[tab] configured_pair, everyone, married_only");
        // Showing the mode and rejecting an unknown one leave enabled false on disk.
        assertFalse(saved(S, "coupleCommands.enabled").getAsBoolean());
        // Setting the mode, in any case, also turns the commands on. Everyone mode takes the
        // nearest player: Alice at 1 block, then Carol at 0.5 blocks once she joins.
        has(run("Alice /marry couplecommands EVERYONE", "Bob /kiss", "join Carol minecraft:overworld 1 64 0.5", "Bob /cuddle"),
                "[Alice] §aCouple command mode set to everyone.", "[Bob] §dYou give Alice your sweetest kiss. <3",
                "[Bob] §dYou cuddle up gently to Carol.");
        // At 6.5 along x, Alice and Carol are both more than five blocks from Bob.
        has(run("tp Bob minecraft:overworld 6.5 64 0", "Bob /kiss"), "[Bob] §eThere is nobody nearby right now.");
        assertEquals("everyone", saved(S, "coupleCommands.mode").getAsString());
        assertTrue(saved(S, "coupleCommands.enabled").getAsBoolean());
        // Saving also writes privateCommands.enabled as true.
        assertTrue(saved(S, "privateCommands.enabled").getAsBoolean());
    }
}
