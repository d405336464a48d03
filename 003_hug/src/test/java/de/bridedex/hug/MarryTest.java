/*
 * Covers the /marry command tree: proposals with accept and deny, self-marriage, divorce, the
 * couple's shared heart colour and symbol, PvP toggling, and the admin info and list views. The
 * tests play players through the host and read the results from printed lines or from
 * config/hug-fabric.json. One test writes a complete data file before start() so that the admin
 * views work from stored records alone. Command order within a run matters throughout, since each
 * line acts on the state left by the lines before it.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class MarryTest extends HostCase {

    @Test
    void proposeAcceptAndDeny() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "join Dave");
        assertEquals("[Alice] §aYou sent a marriage proposal to Bob.\n[Bob] §dAlice wants to marry you. Use /marry accept or /marry deny.\n"
                + "[broadcast] §dAlice§7 and §dBob§d got married! <3\n", run("Alice /marry Bob", "Bob /marry accept"));
        // The marriage is stored in both directions, so Bob's UUID also maps to Alice's.
        assertEquals(uuid("Alice"), saved("hug-fabric.json", "marriages." + uuid("Bob")).getAsString());
        // Proposals are refused both to and from a married player, with the reply naming the
        // existing spouse.
        has(run("Carol /marry Alice", "Alice /marry Carol"), "[Carol] §cAlice is already married to Bob!", "[Alice] §cYou are already married to Bob!");
        // A deny removes the proposal, so the following accept finds nothing pending.
        has(run("Dave /marry Carol", "Carol /marry deny", "Carol /marry accept"), "[Carol] §cYou denied the marriage proposal from Dave.\n"
                + "[Dave] §cCarol denied your marriage proposal.\n[Carol] §eYou do not have any pending marriage proposals.");
    }

    @Test
    void proposalBookkeeping() {
        start();
        String none = "§eYou do not have any pending marriage proposals.";
        run("join Alice", "join Bob", "join Carol", "Alice /marry Bob");
        // Bob's counter-proposal does not act as an accept, and Alice's repeat proposal is refused
        // as a duplicate.
        has(run("Bob /marry Alice", "Alice /marry Bob"), "[Bob] §eAlice already proposed to you.", "[Alice] §eYou already sent a marriage proposal to Bob.");
        // Alice proposing to Carol withdraws her proposal to Bob, who is told of this and then has
        // nothing to accept.
        has(run("Alice /marry Carol", "Bob /marry accept"), "[Bob] §7A pending marriage proposal sent to you was cancelled.", "[Bob] " + none);
        // Bob's proposal quietly replaces Alice's; Alice may then propose again
        has(run("Bob /marry Carol", "Alice /marry Carol"), "[Carol] §dBob wants", "[Alice] §aYou sent a marriage proposal to Carol.");
        // Alice's proposal to Carol is the one pending, so Carol's accept after Alice quits drops
        // it. The second accept shows that nothing else remains.
        has(run("quit Alice", "Carol /marry accept", "Carol /marry accept"), "[Carol] §eAlice is no longer online. The proposal was removed.", none);
        // Alice proposes to Bob and then marries herself while the proposal is still open.
        run("join Alice", "Alice /marry Bob", "Alice /marry Alice");
        // Bob's accept fails because Alice is married, and it clears the proposal, so the repeat
        // accept finds none.
        has(run("Bob /marry accept", "Bob /marry accept"), "[Bob] §eAlice is already married now.\n[Bob] " + none);
    }

    @Test
    void selfMarriageAndDivorce() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        // Self-marriage needs no accept and only broadcasts.
        assertEquals("[broadcast] §dAlice married themselves! <3\n", run("Alice /marry Alice"));
        has(run("Alice /marry info", "Alice /marry pvp off"), "[Alice] §dYou are currently married to yourself.", "[Alice] §7PvP: ON",
                "[Alice] §eYou do not need to toggle PvP against yourself.");
        assertEquals("[Alice] §cYou divorced yourself.\n[broadcast] §7Alice is no longer married to themselves.\n", run("Alice /marry divorce"));
        run("Bob /marry Carol", "Carol /marry accept", "Bob /marry color gold");
        assertEquals("[Bob] §cYou divorced Carol.\n[Carol] §cBob divorced you.\n[broadcast] §7Bob and Carol are no longer married.\n",
                run("Bob /marry divorce"));
        // Divorce clears both the marriage and the couple's heart colour, leaving two empty
        // objects.
        assertEquals("{}{}", saved("hug-fabric.json", "marriages").toString() + saved("hug-fabric.json", "heartColors"));
        has(run("Carol /marry divorce"), "[Carol] §eYou are not married to anyone right now.");
    }

    @Test
    void colorAndHeartAreSharedByTheCouple() {
        start();
        run("join Alice", "join Bob");
        has(run("Alice /marry color red", "Alice /marry heart"), "§cYou must be married to change colors.", "§cYou must be married to change your heart symbol.");
        run("Alice /marry Bob", "Bob /marry accept");
        for (String bad : new String[] {"pink", "#12345G"}) {
            // "pink" is not a supported name and "#12345G" is not valid hex; the third argument is
            // only the failure message.
            assertEquals("[Alice] §cInvalid color. Use /marry color help to see all options.\n", run("Alice /marry color " + bad), bad);
        }
        // A hex colour is printed as §x followed by each digit in lower case.
        assertEquals("[Alice] §aHeart color set: §x§f§f§8§8§0§0<3\n[Bob] §aAlice changed the heart color.\n", run("Alice /marry color #FF8800"));
        assertEquals("[Bob] §aHeart color set: §9<3\n[Alice] §aBob changed the heart color.\n", run("Bob /marry color BLUE"));
        // Each "heart" toggles between <3 and ♥ for the couple, so Bob's toggle after Alice's
        // turns it back to <3.
        assertEquals("[Alice] §aNew heart symbol: §9♥\n[Bob] §aAlice changed the heart symbol.\n", run("Alice /marry heart"));
        has(run("Bob /marry heart"), "[Bob] §aNew heart symbol: §9<3");
        String help = run("Alice /marry color help");
        has(help, "[Alice] §6Supported color names:\n", "§7- §4dark_red\n", "§7- §dlight_purple\n", "/marry color #RRGGBB\n");
        // Splitting on "§7- §" and subtracting one counts the listed names, which must be 16.
        assertEquals(16, help.split("§7- §").length - 1);
    }

    @Test
    void infoAndListForAdminsFromStoredRecords() throws Exception {
        JsonObject data = new JsonObject(), wed = new JsonObject(), since = new JsonObject(), pvp = new JsonObject(), names = new JsonObject();
        long day = 86_400_000L, t0 = 1_600_000_000_000L;
        for (int i = 1; i <= 6; i++) {
            // Stored per-couple keys join the two UUIDs with "_", putting the one that is smaller
            // by UUID.compareTo first.
            String a = uuid("A" + i), b = uuid("B" + i), key = UUID.fromString(a).compareTo(UUID.fromString(b)) < 0 ? a + "_" + b : b + "_" + a;
            wed.addProperty(a, b);
            wed.addProperty(b, a);
            // Couple i married i days after t0, so couple 6 is the newest and only couple 3 has
            // PvP on.
            since.addProperty(key, t0 + i * day);
            pvp.addProperty(key, i == 3);
            names.addProperty(a, "A" + i);
            names.addProperty(b, "B" + i);
        }
        data.add("marriages", wed);
        data.add("marriageTimestamps", since);
        data.add("marriagePvP", pvp);
        data.add("playerNames", names);
        write("config/hug-fabric.json", data.toString());
        start();
        has(run("join Admin", "Admin /marry info A3", "op Admin"), "[Admin] §cOnly admins can inspect another player's marriage info.");
        // The expected date is formatted with the same pattern in the JVM's default time zone.
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(t0 + 3 * day));
        // Lower-case "b3" is resolved to B3 through the stored playerNames, and the record is
        // shown from B3's side.
        assertEquals("[Admin] §6Marriage info for B3:\n[Admin] §dWith: A3\n[Admin] §7Since: " + date + "\n[Admin] §7PvP: ON\n",
                run("Admin /marry info b3"));
        has(run("Admin /marry info Bob"), "[Admin] §eNo marriage record found for Bob.");
        String page = run("Admin /marry list");
        has(page, "[Admin] §6Marriage list (page 1/2):\n[Admin] §71. §d", " | Since: " + date + " | PvP: ON\n");
        // Page 1 holds five couples from newest to oldest, A6 down to A2, which leaves A1 as entry
        // 6 on page 2.
        assertTrue(page.matches("(?s)[^\\n]*\\n[^\\n]*A6.*A5.*A4.*A3.*A2[^\\n]*\\n"), page);
        has(run("Admin /marry list 2"), "[Admin] §76. §d", "A1");
        // Page 0 is rejected by the argument's minimum of 1 before the command runs.
        has(run("Admin /marry list 3", "Admin /marry list 0"), "[Admin] §ePage 3 does not exist. Maximum page: 2.",
                "[Admin] §cInteger must not be less than 1, found 0");
        has(run("deop Admin", "Admin /marry list"), "[Admin] §cOnly admins can view the marriage list.");
    }

    @Test
    void pvpIsShownAndSetForTheCouple() {
        start();
        run("join Alice", "join Bob");
        has(run("Alice /marry pvp on"), "[Alice] §eYou are not married to anyone right now.");
        run("Alice /marry Bob", "Bob /marry accept");
        // With no argument, pvp shows the status; "ON" is accepted in upper case, and the partner
        // is told of the change.
        assertEquals("[Alice] §aPvP status: OFF\n[Alice] §cPvP is now enabled.\n[Bob] §7PvP is now enabled.\n[Bob] §cPvP status: ON\n",
                run("Alice /marry pvp", "Alice /marry pvp ON", "Bob /marry pvp"));
        has(run("Bob /marry pvp maybe"), "[Bob] §eUsage: /marry pvp [on/off]");
        assertEquals("[Bob] §aPvP is now disabled.\n[Alice] §7PvP is now disabled.\n", run("Bob /marry pvp off"));
    }

    @Test
    void helpLiteralsAndSuggestions() {
        start();
        // A player named "accept" joins, to check that the literal still wins over a player name.
        run("join Alice", "join accept");
        assertTrue(run("Alice /marry help").endsWith("[Alice] §7/marry info\n[Alice] §7/marry pvp [on/off]\n"));
        has(run("op Alice", "Alice /marry help"), "[Alice] §7/marry pvp [on/off]\n[Alice] §7/marry info <player> (admin)\n[Alice] §7/marry list [page] (admin)\n");
        assertEquals("[Alice] §eYou do not have any pending marriage proposals.\n", run("Alice /marry accept"));
        // The player named accept and the literal appear only once in the merged list. Names and
        // literals are sorted together regardless of case.
        assertEquals("[tab] accept, Alice, color, deny, divorce, heart, help, info, list, pvp\n[tab] aqua, black, blue, dark_aqua, dark_blue, "
                + "dark_gray, dark_green, dark_purple, dark_red, gold, gray, green, help, light_purple, red, white, yellow\n[tab] off, on\n[tab] Alice\n",
                run("tab Alice /marry ", "tab Alice /marry color ", "tab Alice /marry pvp ", "tab Alice /marry info Al"));
    }
}
