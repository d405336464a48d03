/*
 * Checks that chat from a married player gets the couple's coloured heart in front, while a single
 * player's chat is unchanged.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChatListenerTest extends HostCase {

    @Test
    void aMarriedPlayersChatStartsWithTheCouplesHeart() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "Alice /marry Bob", "Bob /marry accept");
        assertEquals("[chat] §4<3 §f<Alice> hi", run("Alice chat hi").trim());
        assertEquals("[chat] <Carol> hi", run("Carol chat hi").trim());
        // light_purple gives §d, and the toggle swaps "<3" for "♥".
        run("Bob /marry color light_purple", "Bob /marry heart");
        assertEquals("[chat] §d♥ §f<Bob> ♥", run("Bob chat ♥").trim());
    }
}
