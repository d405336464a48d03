/*
 * Each test marries Alice and Bob by a proposal and an accept, then drives chat, hit and restart
 * lines to see how the marriage changes them. The saved hug-fabric.json is read back directly as
 * well.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** MarriageManager with the chat heart (HugChatHandler), PvP blocking (DamageBlocker) and the saved data. */
class MarriageManagerTest extends HostCase {

    @Test
    void marriedChatCarriesTheHeartOnce() {
        start();
        run("join Alice", "join Bob", "join Carol", "Alice /marry Bob", "Bob /marry accept");
        // Carol's chat passes unchanged. Alice's message is printed once with the dark-red heart
        // prefix, and the plain message is then reported as blocked, so the heart appears exactly
        // once.
        assertEquals("[chat] <Carol> hi\n[chat] <§4<3 Alice> hello there\n[chat] blocked\n", run("Carol chat hi", "Alice chat hello there"));
    }

    @Test
    void spousesCannotHurtEachOtherWhilePvpIsOff() {
        start();
        // Carol marries herself, which keeps hits between her and Alice apart from the spouse
        // rule.
        run("join Alice", "join Bob", "join Carol", "Alice /marry Bob", "Bob /marry accept", "Carol /marry Carol");
        assertEquals("[hit] blocked\n[hit] blocked\n[hit] Carol health=18.0\n[hit] Alice health=18.0\n",
                run("Alice hit Bob", "Bob hit Alice", "Alice hit Carol", "Carol hit Alice"));
        // split(..., 3)[2] skips the two lines printed by "pvp on". Alice ends at 16 because
        // Carol's earlier hit had already brought her to 18.
        assertEquals("[hit] Bob health=18.0\n[hit] Alice health=16.0\n", run("Bob /marry pvp on", "Alice hit Bob", "Bob hit Alice").split("\n", 3)[2]);
    }

    @Test
    void dataIsSavedOnEveryChangeAndSurvivesARestart() throws Exception {
        start();
        run("join Alice", "join Bob", "Alice /marry Bob", "Bob /marry accept");
        assertEquals(uuid("Bob"), saved("hug-fabric.json", "marriages." + uuid("Alice")).getAsString());
        run("Alice /marry color #00FF00", "Alice /marry heart", "Bob /marry pvp on", "Bob /hug");
        assertEquals(1, saved("hug-fabric.json", "hugStats." + uuid("Bob")).getAsInt());
        java.nio.file.Files.delete(DIR.resolve("config/hug-fabric.json")); // so only the save on stopping can bring it back
        restart();
        has(run("join Alice", "Alice /marry info"), "[Alice] §dYou are married to Bob.\n[Alice] §7Since: ", "[Alice] §7PvP: ON\n");
        run("join Bob");
        // The #00FF00 colour is printed as §x§0§0§f§f§0§0, and the toggled ♥ symbol and the PvP
        // setting survive the restart, so Bob's hit on Alice now lands.
        assertEquals("[chat] <§x§0§0§f§f§0§0♥ Bob> back\n[chat] blocked\n[hit] Alice health=18.0\n", run("Bob chat back", "Bob hit Alice"));
        has(run("Alice /hug top"), "[Alice] §71. §bBob§7 - §d1 hugs\n");
    }
}
