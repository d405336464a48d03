/*
 * Drives the hug, kiss and cuddle commands through the host set up by HostCase, placing players
 * with join, tp, quit and hit lines and comparing the printed lines with exact text or required
 * fragments. Any config file a test needs is written before start(), because the mod reads it only
 * when the host starts. Hug counts are then read back from config/hug-fabric.json, keyed by the
 * offline UUID that HostCase.uuid derives.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HugCommandsTest extends HostCase {

    @Test
    void hugPicksTheNearestPlayerInTheSameWorldWithinTenBlocks() throws Exception {
        start();
        // Dave, 3 blocks off along x, is nearer than Bob, 10 blocks off along z. Carol is in the
        // nether and is passed over even at those coordinates, so only same-world players count.
        run("join Alice", "join Carol minecraft:the_nether 0 64 0", "join Bob minecraft:overworld 0 64 10", "join Dave minecraft:overworld 3 64 0");
        assertEquals("[sound Alice] ENTITY_PLAYER_LEVELUP 0.5 1.3\n[sound Dave] ENTITY_PLAYER_LEVELUP 0.5 1.3\n[effect Alice] REGENERATION 40 1\n"
                + "[Alice] §dYou hug §bDave§d tightly! <3\n[Dave] §bAlice gives you a big hug! <3\n[particles] HEART=26\n", run("Alice /hug"));
        // With Dave gone, Bob at exactly 10 blocks is still hugged, so the ten-block limit
        // includes its edge.
        has(run("quit Dave", "Alice /hug"), "[Alice] §dYou hug §bBob");
        // At 10.1 blocks Bob is out of range, and the failed hug adds nothing, which is why the
        // saved count below is 2.
        has(run("tp Bob minecraft:overworld 0 64 10.1", "Alice /hug"), "[Alice] §eThere is nobody nearby to hug right now :(");
        assertEquals(2, saved("hug-fabric.json", "hugStats." + uuid("Alice")).getAsInt());
    }

    @Test
    void hugTopRanksHuggersAndShowsOfflineOnesByUuid() {
        start();
        // Before any hug, top reports nothing counted, and tab completion after "/hug " offers
        // only "top".
        has(run("join Alice", "join Bob", "Alice /hug top", "tab Alice /hug "), "[Alice] §eNo hugs have been counted yet.\n[tab] top\n");
        // Bob quits after hugging, so the ranking below lists him by UUID; the ranking is ordered
        // by count, 2 above 1.
        run("Bob /hug", "Alice /hug", "Alice /hug", "quit Bob");
        assertEquals("[Alice] §dTop hugs:\n[Alice] §71. §bAlice§7 - §d2 hugs\n[Alice] §72. §b" + uuid("Bob") + "§7 - §d1 hugs\n",
                run("Alice /hug top"));
    }

    @Test
    void kissOnlyForTheConfiguredPairWithinFiveBlocks() throws Exception {
        // The padded " alice " and upper-case "BOB" still match Alice and Bob, so the pair names
        // are trimmed and matched without regard to case.
        write("config/hug-fabric-server.json", "{\"privateCommands\":{\"enabled\":true,\"playerOne\":\" alice \",\"playerTwo\":\"BOB\"}}");
        start();
        has(run("join Carol", "Carol /kiss", "join Alice", "Alice /kiss", "join Bob minecraft:overworld 0 64 5.1", "Alice /kiss"),
                "[Carol] §cThat command does not exist.", "[Alice] §eYour partner is not online right now.", "[Alice] §eYour partner is not nearby.");
        // split("\n", 2)[1] drops the first printed line, which comes from the tp, and keeps only
        // what Bob's kiss prints.
        assertEquals("[Bob] §dYou give Alice your sweetest kiss. <3\n[Alice] §bBob gives you a loving kiss. <3\n"
                + "[sound Bob] BLOCK_AMETHYST_BLOCK_CHIME 0.6 1.2\n[sound Alice] BLOCK_AMETHYST_BLOCK_CHIME 0.6 1.2\n[particles] HEART=50\n",
                run("tp Bob minecraft:overworld 0 64 5", "Bob /kiss").split("\n", 2)[1]);
    }

    @Test
    void cuddleFullyHealsBothPartners() throws Exception {
        // "enabled" is left out here, yet the pair's commands work, so a missing flag leaves them
        // on.
        write("config/hug-fabric-server.json", "{\"privateCommands\":{\"playerOne\":\"Alice\",\"playerTwo\":\"Bob\"}}");
        start();
        // Carol's hits lower both partners' health first, so the status lines afterwards show the
        // cuddle restoring it.
        has(run("join Alice", "join Bob", "join Carol", "Carol hit Bob", "Carol hit Alice", "Carol /cuddle"), "[Carol] §cThat command does not exist.");
        assertEquals("[Alice] §dYou cuddle up gently to Bob.\n[Bob] §bAlice holds you close.\n[sound Alice] ENTITY_CAT_PURR 0.4 1.0\n"
                + "[sound Bob] ENTITY_CAT_PURR 0.4 1.0\n[particles] CLOUD=10 HAPPY_VILLAGER=6 HEART=16\n[status Alice] health=20.0 food=20 "
                + "saturation=20.0 effects=none\n[status Bob] health=20.0 food=20 saturation=20.0 effects=none\n",
                run("Alice /cuddle", "status Alice", "status Bob"));
    }
}
