// Stand-in for Minecraft's Text (class_2561): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    class_5250 method_27661();

    class_2583 method_10866();

    String getString();

    /** The text with legacy colour codes: each part's colour code, its literal, then its siblings. */
    String toLegacy();
}
