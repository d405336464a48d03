/*
 * Every test starts with Alice, Bob and Carol online and walks the /marry subcommands: proposals,
 * accept and deny, self-marriage, divorce, colour, heart, info, list, PvP, couple-command mode,
 * usage and tab completion. Each one checks the exact chat lines every player receives.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MarryCommandTest extends HostCase {

    @BeforeEach
    void players() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
    }

    @Test
    void proposalsAreCrossedRepeatedAndReplaced() {
        String out = run("Alice /marry Bob");
        assertTrue(out.contains("[Alice] §aYou sent a marriage proposal to §bBob§a."));
        assertTrue(out.contains("[Bob] §dAlice wants to marry you. Use §f/marry accept §dor §f/marry deny§d."));
        // The lowercase "bob" resolves to Bob, and the repeat is refused instead of being sent
        // twice.
        assertTrue(run("Alice /marry bob").contains("[Alice] §eYou already sent a marriage proposal to §bBob§e."));
        // A proposal back to someone who already proposed is refused and points to accept or deny
        // instead.
        assertTrue(run("Bob /marry Alice").contains("[Bob] §eAlice already proposed to you. Use §f/marry accept §eor §f/marry deny§e."));
        // Proposing to Carol drops Alice's proposal to Bob and tells Bob.
        out = run("Alice /marry Carol");
        assertTrue(out.contains("[Bob] §7A pending marriage proposal sent to you was cancelled."));
        assertTrue(out.contains("[Carol] §dAlice wants to marry you."));
        // Bob's proposal was removed, so there is nothing to accept.
        assertTrue(run("Bob /marry accept").contains("[Bob] §eYou do not have any pending marriage proposals."));
        // Names of players who are not online are rejected.
        assertTrue(run("Alice /marry Dave").contains("[Alice] §cPlayer §bDave §cis not online."));
    }

    @Test
    void acceptDenyAndARequesterWhoIsGone() {
        run("Alice /marry Bob");
        String out = run("Bob /marry deny");
        assertTrue(out.contains("[Bob] §cYou denied the marriage proposal from §bAlice§c."));
        assertTrue(out.contains("[Alice] §cBob denied your marriage proposal."));
        // A deny consumes the proposal, so a second deny finds none.
        assertTrue(run("Bob /marry deny").contains("[Bob] §eYou do not have any pending marriage proposals."));

        run("Alice /marry Bob", "quit Alice");
        // Accepting after the proposer has left removes the proposal instead of marrying.
        assertTrue(run("Bob /marry accept").contains("[Bob] §eAlice is no longer online. The proposal was removed."));
        run("join Alice", "Alice /marry Bob", "Alice /marry Alice");
        // Alice married herself after proposing, so the old proposal can no longer be accepted.
        assertTrue(run("Bob /marry accept").contains("[Bob] §eAlice is already married now."));
        run("Carol /marry Bob");
        // Here the proposer, Carol, is named first in the broadcast.
        assertTrue(run("Bob /marry accept").contains("[broadcast] §dCarol §5and §dBob §5got married! ♥"));
    }

    @Test
    void marriedPlayersAreRefusedAndSelfMarriageIsInstant() {
        run("Alice /marry Bob", "Bob /marry accept");
        // A married player cannot propose and is told how to divorce.
        assertTrue(run("Alice /marry Carol").contains("[Alice] §cYou are already married to §bBob§c. Use §f/marry divorce §cto get divorced."));
        String out = run("Carol /marry Alice");
        assertTrue(out.contains("[Alice] §cYou are already married to §bBob§c."));
        // Proposing to a married player tells both the target and the proposer.
        assertTrue(out.contains("[Carol] §cAlice §cis already married."));

        // Marrying oneself needs no accept and is announced at once.
        assertTrue(run("Carol /marry Carol").contains("[broadcast] §dCarol §5married themselves! ♥"));
        assertTrue(run("Carol /marry info").contains("[Carol] §dYou are currently married to yourself."));
        // PvP cannot be toggled in a self-marriage, since a self-marriage always reports PvP on.
        assertTrue(run("Carol /marry pvp on").contains("[Carol] §eYou do not need to toggle PvP against yourself."));
        out = run("Carol /marry divorce");
        assertTrue(out.contains("[Carol] §cYou divorced yourself."));
        assertTrue(out.contains("[broadcast] §7Carol §7is no longer married to themselves."));
    }

    @Test
    void divorceTellsBothAndEveryone() {
        run("Alice /marry Bob", "Bob /marry accept");
        // A divorce tells the one who divorces, the former partner and everyone.
        String out = run("Bob /marry divorce");
        assertTrue(out.contains("[Bob] §cYou divorced §bAlice§c."));
        assertTrue(out.contains("[Alice] §c§bBob§c divorced you."));
        assertTrue(out.contains("[broadcast] §7Bob §7and §7Alice §7are no longer married."));
        // The divorce removed the marriage, so a repeat finds nothing.
        assertTrue(run("Bob /marry divorce").contains("[Bob] §eYou are not married to anyone right now."));
    }

    @Test
    void colourIsSharedByTheCoupleAndValidated() throws Exception {
        run("Alice /marry Bob", "Bob /marry accept");
        // The hex colour is lowercased digit by digit: #00FF7f becomes §x§0§0§f§f§7§f.
        String out = run("Bob /marry color #00FF7f");
        assertTrue(out.contains("[Bob] §aYou set your marriage heart color to §x§0§0§f§f§7§f<3§a."));
        // The colour belongs to the couple, so the partner is told too.
        assertTrue(out.contains("[Alice] §aBob §achanged your marriage heart color to §x§0§0§f§f§7§f<3§a."));
        // Colour names match without regard to case, and GOLD gives §6.
        assertTrue(run("Alice /marry color GOLD").contains("[Alice] §aYou set your marriage heart color to §6<3§a."));
        // pink is not one of the 16 names, #12345 has five digits, and #-12345 and #GG0000 hold
        // non-hex characters.
        for (String bad : new String[] {"pink", "#12345", "#-12345", "#GG0000"}) {
            assertTrue(run("Alice /marry color " + bad).contains("[Alice] §cInvalid color."), bad);
        }
        // Only GOLD is stored, as typed, under one pair key with Bob's UUID first because it
        // orders lower. The rejected colours left it alone.
        assertEquals("{" + (uuid("Bob") + "_" + uuid("Alice")) + "=GOLD}", String.valueOf(saved("heartColors")));
        out = run("Alice /marry color help");
        assertTrue(out.contains("§4dark_red§7, "));
        // Help lists all 16 names, each in its own colour, so splitting on the separator gives 16
        // pieces.
        assertEquals(16, out.split("§7, ").length);
        // A missing colour argument prints the usage.
        assertTrue(run("Alice /marry color").contains("[Alice] §eUsage: §f/marry color <colorName>"));
    }

    @Test
    void heartTogglesForTheCouple() {
        // Changing the heart needs a marriage.
        assertTrue(run("Alice /marry heart").contains("[Alice] §cYou must be married to change your heart symbol."));
        run("Alice /marry Bob", "Bob /marry accept");
        String out = run("Alice /marry heart");
        // The first toggle goes from "<3" to ♥, shown in the default dark_red §4.
        assertTrue(out.contains("[Alice] §aYour marriage heart symbol is now: §4♥"));
        assertTrue(out.contains("[Bob] §aAlice §achanged your marriage heart symbol to §4♥§a."));
        // Either spouse can toggle, and the second toggle returns to "<3".
        assertTrue(run("Bob /marry heart").contains("[Bob] §aYour marriage heart symbol is now: §4<3"));
    }

    @Test
    void infoForOneselfAndForOps() {
        assertTrue(run("Alice /marry info").contains("[Alice] §eYou are not married to anyone right now."));
        run("Alice /marry Bob", "Bob /marry accept");
        String out = run("Alice /marry info");
        assertTrue(out.contains("[Alice] §dYou are married to §bBob§d."));
        // Only the prefix is checked, because the value after it comes from the time of the
        // marriage.
        assertTrue(out.contains("[Alice] §7Since: §b"));
        // PvP starts off, shown in green.
        assertTrue(out.contains("[Alice] §7PvP: §aOFF"));
        // Looking up another player needs operator rights.
        assertTrue(run("Carol /marry info Alice").contains("[Carol] §cOnly admins can inspect another player's marriage info."));
        run("op Carol");
        assertTrue(run("Carol /marry info Alice").contains("[Carol] §7With: §dBob"));
        // Bob is offline and typed in lowercase, yet the lookup still finds him.
        assertTrue(run("quit Bob", "Carol /marry info bob").contains("[Carol] §6Marriage info for §bBob§6:"));
        assertTrue(run("Carol /marry info Carol").contains("[Carol] §eCarol is not married right now."));
        // An unmarried online name and an unknown name get different replies.
        assertTrue(run("Carol /marry info Nobody").contains("[Carol] §eNo marriage record found for §bNobody§e."));
    }

    @Test
    void listIsForOpsNewestFirstFiveAPage() {
        assertTrue(run("Alice /marry list").contains("[Alice] §cOnly admins can view the marriage list."));
        run("op Alice");
        assertTrue(run("Alice /marry list").contains("[Alice] §eThere are no marriages recorded right now."));
        // Six players each marry themselves, so six records exist.
        for (int i = 0; i < 6; i++) {
            run("join P" + i, "P" + i + " /marry P" + i);
        }
        String page = run("Alice /marry list");
        // Six records at five a page make two pages.
        assertTrue(page.contains("§6Marriage list §7(page §f1§7/§f2§7):"));
        // The sixth entry is not on page 1 but opens page 2.
        assertFalse(page.contains("§76."));
        assertTrue(run("Alice /marry list 2").contains("[Alice] §76. §dP"));
        assertTrue(run("Alice /marry list 3").contains("[Alice] §ePage §f3 §edoes not exist. Maximum page: §f2§e."));
        // Page 0 and a non-number are each refused with their own message.
        assertTrue(run("Alice /marry list 0").contains("[Alice] §ePage numbers start at §f1§e."));
        assertTrue(run("Alice /marry list x").contains("[Alice] §eUsage: §f/marry list [page]"));
    }

    @Test
    void pvpIsShownSetAndToldToThePartner() {
        run("Alice /marry Bob", "Bob /marry accept");
        // With no argument, the command only reports the status.
        assertTrue(run("Alice /marry pvp").contains("[Alice] §dPvP status in your marriage: §b§2OFF"));
        // on is matched without regard to case, and both spouses are told.
        String out = run("Alice /marry pvp ON");
        assertTrue(out.contains("[Alice] §cPvP is now §4enabled§c for your marriage."));
        assertTrue(out.contains("[Bob] §cPvP is now §4enabled§c for your marriage."));
        assertTrue(run("Bob /marry pvp").contains("§4ON"));
        // Switching PvP off is also told to the partner.
        assertTrue(run("Bob /marry pvp off").contains("[Alice] §aPvP is now §2disabled§a for your marriage."));
        // Anything but on or off prints the usage.
        assertTrue(run("Bob /marry pvp maybe").contains("[Bob] §eUsage: §f/marry pvp [on/off]"));
        assertTrue(run("Carol /marry pvp").contains("[Carol] §eYou are not married to anyone right now."));
    }

    @Test
    void coupleCommandsModeIsForOpsAndSaved() throws Exception {
        assertTrue(run("Alice /marry couplecommands").contains("[Alice] §cOnly admins can change couple command settings."));
        run("op Alice");
        // The mode shown is the default from config.
        assertTrue(run("Alice /marry couplecommands").contains("[Alice] §6Current couple command mode: §fconfigured_pair"));
        // The mode is stored lowercased.
        assertTrue(run("Alice /marry couplecommands Everyone").contains("[Alice] §aCouple command mode set to §feveryone§a."));
        assertEquals("everyone", saved("coupleCommands.mode"));
        // all is not a mode, so the usage is shown and everyone stays.
        assertTrue(run("Alice /marry couplecommands all").contains("[Alice] §eUsage: §f/marry couplecommands [configured_pair|married_only|everyone]"));
        // Bob is not a configured partner, so his kiss landing shows that everyone mode is in
        // force.
        assertTrue(run("Bob /kiss").contains("§bBob §dgives you a loving kiss. <3"));
    }

    @Test
    void usageAndCompletions() {
        String usage = "§eUsage: §f/marry <player> §eor";
        assertTrue(run("Alice /marry").contains(usage));
        // Two names are as wrong as none.
        assertTrue(run("Alice /marry Bob Carol").contains(usage));
        assertTrue(run("/marry Bob").contains("[console] §cOnly players can use this command."));
        // Completion matches without regard to case, listing subcommands first and then online
        // player names.
        assertEquals("[tab] accept, Alice", run("tab Alice /marry a").trim());
        assertEquals("[tab] color, Carol", run("tab Alice /marry c").trim());
        run("op Alice");
        // Operators also get couplecommands.
        assertEquals("[tab] color, couplecommands, Carol", run("tab Alice /marry c").trim());
        // Colour names come in the fixed table order.
        assertEquals("[tab] dark_blue, dark_green, dark_aqua, dark_red, dark_purple, dark_gray", run("tab Alice /marry color dark").trim());
        // An empty prefix offers both PvP values.
        assertEquals("[tab] on, off", run("tab Alice /marry pvp ").trim());
        assertEquals("[tab] married_only", run("tab Alice /marry couplecommands m").trim());
    }
}
