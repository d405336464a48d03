/*
 * Every test starts from Alice married to Bob with Carol single. It then drives the shared couple
 * settings through chat lines, hits, placeholders and a restart.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The marriage data as the chat, damage and placeholder listeners see it, and across a restart. */
class MarriageManagerTest extends HostCase {

    @BeforeEach
    void couple() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "Alice /marry Bob", "Bob /marry accept");
    }

    @Test
    void chatStartsWithTheCouplesHeartOnce() {
        assertEquals("[chat] §4<3 §f<Alice> hi", run("Alice chat hi").trim());
        assertEquals("[chat] <Carol> hi", run("Carol chat hi").trim());
        run("Bob /marry color #AABBCC", "Bob /marry heart");
        // #AABBCC becomes §x§a§a§b§b§c§c and the symbol is now ♥. The "<3" that Alice typed stays
        // as plain text, so only one heart is added.
        assertEquals("[chat] §x§a§a§b§b§c§c♥ §f<Alice> <3", run("Alice chat <3").trim());
    }

    @Test
    void spousesCannotHurtEachOtherWhilePvpIsOff() {
        assertEquals("[hit] cancelled", run("Alice hit Bob").trim());
        // An unmarried target takes the hit and is left at 18 health.
        assertEquals("[hit] Carol health=18.0", run("Alice hit Carol").trim());
        run("Bob /marry pvp on");
        assertEquals("[hit] Bob health=18.0", run("Alice hit Bob").trim());
        // After the divorce areMarried is false, so the hit lands whatever pvp off does.
        run("Bob /marry divorce", "Bob /marry pvp off");
        assertEquals("[hit] Alice health=18.0", run("Bob hit Alice").trim());
    }

    @Test
    void heartPlaceholderGivesTheColouredSymbol() {
        assertEquals("[papi] I §4<3 you", run("Alice papi I %hug_heart% you").trim());
        run("Alice /marry color aqua", "Alice /marry heart");
        assertEquals("[papi] §b♥", run("Bob papi %hug_heart%").trim());
        // The unknown %hug_other% is left in place, while %hug_heart% still resolves for single
        // Carol.
        assertEquals("[papi] §4<3 %hug_other%", run("Carol papi %hug_heart% %hug_other%").trim());
    }

    @Test
    void marriagesAndTheirSettingsSurviveARestart() throws Exception {
        run("Alice /marry color green", "Alice /marry heart", "Alice /marry pvp on", "Carol /marry Carol");
        restart();
        // Bob is offline here but is still named.
        assertTrue(run("join Alice", "Alice /marry info").contains("[Alice] §dYou are married to §bBob§d."));
        run("join Bob", "join Carol");
        String info = run("Bob /marry info");
        assertTrue(info.contains("[Bob] §dYou are married to §bAlice§d."));
        assertTrue(info.contains("[Bob] §7PvP: §cON"));
        // green maps to §a, and the toggled ♥ survived the restart.
        assertEquals("[papi] §a♥", run("Bob papi %hug_heart%").trim());
        assertTrue(run("Carol /marry info").contains("[Carol] §dYou are currently married to yourself."));
        run("op Carol");
        // The self-married Carol is listed with PvP on.
        assertTrue(run("Carol /marry list").contains("| PvP: §cON"));
    }
}
