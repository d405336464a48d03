/*
 * Drives the /marry command through HostCase's console host: proposals and their edge cases,
 * self-marriage and divorce, the couple's shared heart color, symbol and PvP toggle, and the
 * admin-only list, info and help lines. Output lines are prefixed with the receiving player in
 * brackets, [broadcast] for server-wide messages and [tab] for completions, and the tests look for
 * the expected pieces with has().
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MarryTest extends HostCase {

    @Test
    void proposalsAreCrossedRepeatedReplacedAndDroppedWhenRequesterIsGone() throws Exception {
        start();
        // With a player named "accept" online, the literal subcommand still wins.
        run("join Alice", "join Bob", "join Carol", "join Dave", "join accept");
        // A repeated proposal is refused, and Bob proposing back does not marry them: he is told
        // to answer Alice's proposal instead.
        has(run("Alice /marry Bob", "Alice /marry Bob", "Bob /marry Alice"), "[Alice] §aYou sent a marriage proposal to Bob.",
                "[Bob] §dAlice wants to marry you. Use /marry accept or /marry deny.",
                "[Alice] §eYou already sent a marriage proposal to Bob.",
                "[Bob] §eAlice already proposed to you. Use /marry accept or /marry deny.");
        String none = "§eYou do not have any pending marriage proposals.";
        // Alice's new proposal to Carol cancels her pending one to Bob, so Bob's accept finds
        // nothing.
        has(run("Alice /marry Carol", "Bob /marry accept"), "[Bob] §7A pending marriage proposal sent to you was cancelled.",
                "[Carol] §dAlice wants to marry you.", "[Bob] " + none);
        // Dave's newer proposal replaces Alice's; denying it leaves nothing to accept.
        has(run("Dave /marry Carol", "Carol /marry deny", "Carol /marry accept"), "[Carol] §cYou denied the marriage proposal from Dave.",
                "[Dave] §cCarol denied your marriage proposal.", "[Carol] " + none);
        // When the proposer has left, the first accept removes the proposal and the second finds
        // none.
        has(run("Alice /marry Bob", "quit Alice", "Bob /marry accept", "Bob /marry accept"),
                "[Bob] §eAlice is no longer online. The proposal was removed.", "[Bob] " + none);
        // Dave marries himself while his proposal to Bob is pending; Bob's accept then reports
        // Dave as married and drops it.
        has(run("Dave /marry Bob", "Dave /marry Dave", "Bob /marry accept", "Bob /marry accept"),
                "[broadcast] §dDave married themselves! <3", "[Bob] §eDave is already married now.", "[Bob] " + none);
        // Proposing while married is refused with the partner's name, which for self-married Dave
        // is Dave himself.
        has(run("Carol /marry Bob", "Bob /marry accept", "Carol /marry Dave", "Dave /marry Bob"),
                "[broadcast] §dCarol§7 and §dBob§d got married! <3", "[Carol] §cYou are already married to Bob!",
                "[Dave] §cYou are already married to Dave!");
    }

    @Test
    void selfMarriageAndDivorce() throws Exception {
        start();
        // Self-marriage is announced to everyone; info reports PvP ON, PvP cannot be toggled, and
        // others cannot propose to Alice.
        has(run("join Alice", "join Bob", "Alice /marry Alice", "Alice /marry info", "Alice /marry pvp off", "Bob /marry Alice"),
                "[broadcast] §dAlice married themselves! <3", "[Alice] §dYou are currently married to yourself.",
                "[Alice] §7PvP: ON", "[Alice] §eYou do not need to toggle PvP against yourself.",
                "[Bob] §cAlice is already married to Alice!");
        // Divorcing oneself is broadcast; divorcing a partner tells both sides and the server, and
        // a further divorce finds no marriage.
        has(run("Alice /marry divorce", "Alice /marry Bob", "Bob /marry accept", "Bob /marry divorce", "Alice /marry divorce"),
                "[Alice] §cYou divorced yourself.", "[broadcast] §7Alice is no longer married to themselves.",
                "[Bob] §cYou divorced Alice.", "[Alice] §cBob divorced you.", "[broadcast] §7Bob and Alice are no longer married.",
                "[Alice] §eYou are not married to anyone right now.");
    }

    @Test
    void colorHeartAndPvpAreSharedByTheCoupleAndToldToThePartner() throws Exception {
        start();
        has(run("join Alice", "join Bob", "Alice /marry color red", "Alice /marry heart"),
                "[Alice] §cYou must be married to change colors.", "[Alice] §cYou must be married to change your heart symbol.");
        run("Alice /marry Bob", "Bob /marry accept");
        // #12345G is rejected for its non-hex G; #FF00aa is shown in the §x form, each lower-cased
        // digit after its own §, and Bob's new heart ♥ is drawn in that shared color. Each change
        // is reported to the partner.
        has(run("Alice /marry color #12345G", "Alice /marry color #FF00aa", "Bob /marry heart"),
                "[Alice] §cInvalid color. Use /marry color help to see all options.",
                "[Alice] §aHeart color set: §x§f§f§0§0§a§a<3", "[Bob] §aAlice changed the heart color.",
                "[Bob] §aNew heart symbol: §x§f§f§0§0§a§a♥", "[Alice] §aBob changed the heart symbol.");
        String help = run("Alice /marry color help");
        // Splitting with limit -1 yields one more piece than there are color lines, so this
        // asserts exactly 16 named colors.
        assertEquals(16, help.split("\\[Alice] §7- ", -1).length - 1, help);
        has(help, "§7- §dlight_purple\n", "§7- §4dark_red\n", "[Alice] §7Hex codes: /marry color #RRGGBB");
        // A couple starts with PvP OFF, an argument other than on or off gives the usage line, and
        // ON is accepted regardless of case; the partner is told of the change.
        has(run("Alice /marry pvp", "Alice /marry pvp maybe", "Bob /marry pvp ON", "Alice /marry pvp"),
                "[Alice] §aPvP status: OFF", "[Alice] §eUsage: /marry pvp [on/off]", "[Bob] §cPvP is now enabled.",
                "[Alice] §7PvP is now enabled.", "[Alice] §cPvP status: ON");
        // Completion offers off and on, and color names filtered by the typed prefix in
        // alphabetical order; only the first three d-names are checked.
        has(run("tab Alice /marry pvp ", "tab Alice /marry color d"), "[tab] off, on",
                "[tab] dark_aqua, dark_blue, dark_gray");
    }

    @Test
    void infoListAndHelpLinesAreForAdminsOnly() throws Exception {
        // Seeds six self-married players P1 to P6 with stored names; their timestamps grow by
        // 86,400,000 per player, so P6 is the latest.
        StringBuilder marriages = new StringBuilder(), since = new StringBuilder(), names = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            String id = uuid("P" + i), sep = i == 1 ? "" : ",";
            marriages.append(sep).append('"').append(id).append("\":\"").append(id).append('"');
            since.append(sep).append('"').append(id).append("_self\":").append(i * 86_400_000L);
            names.append(sep).append('"').append(id).append("\":\"P").append(i).append('"');
        }
        write("config/hug-fabric.json", "{\"marriages\":{" + marriages + "},\"marriageTimestamps\":{" + since
                + "},\"playerNames\":{" + names + "}}");
        start();
        // Only Alice is made an operator; Bob is refused the list and another player's info, and
        // his help shows no (admin) lines.
        String bob = run("join Alice", "join Bob", "op Alice", "Bob /marry list", "Bob /marry info P1", "Bob /marry help");
        has(bob, "[Bob] §cOnly admins can view the marriage list.",
                "[Bob] §cOnly admins can inspect another player's marriage info.", "[Bob] §7/marry pvp [on/off]");
        assertFalse(bob.contains("(admin)"), bob);
        has(run("Alice /marry help"), "[Alice] §7/marry couplecommands [configured_pair|married_only|everyone] (admin)",
                "[Alice] §7/marry info <player> (admin)", "[Alice] §7/marry list [page] (admin)");
        // Page 1 lists five marriages newest first, from P6 down to P2, so the six entries need
        // two pages.
        String page1 = run("Alice /marry list");
        has(page1, "[Alice] §6Marriage list (page 1/2):", "[Alice] §71. §dP6 <3 P6§7 | Since: ", "[Alice] §75. §dP2 <3 P2§7");
        assertFalse(page1.contains("P1 <3"), page1);
        // Numbering continues on page 2 with P1 as 6; page 3 is beyond the maximum and 0 is
        // refused as below 1.
        has(run("Alice /marry list 2", "Alice /marry list 3", "Alice /marry list 0"), "[Alice] §76. §dP1 <3 P1§7",
                "[Alice] §ePage 3 does not exist. Maximum page: 2.", "[Alice] §cInteger must not be less than 1, found 0");
        // Names are matched from the stored names regardless of case, even though P3 is not
        // online; an unknown name has no record.
        has(run("Alice /marry info p3", "Alice /marry info Zed"), "[Alice] §6Marriage info for P3:", "[Alice] §dWith: P3",
                "[Alice] §7PvP: ON", "[Alice] §eNo marriage record found for Zed.");
    }
}
