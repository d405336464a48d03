/*
 * Builds the text that replaces the %hug_heart% token: a heart symbol wrapped in a color tag. The
 * symbol and color come from the player's settings in MarriageManager, with fallbacks to "<3" and
 * dark_red. resolve reads the stored values, format cleans both and builds the markup, and replace
 * substitutes every occurrence of the token in a string. Only the sixteen listed color names or
 * lowercase six-digit hex codes get through; any other color becomes dark_red.
 */
package de.bridedex.hug;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class HugPlaceholder {
    public static final String NAME = "hug_heart";
    public static final String TOKEN = "%hug_heart%";
    public static final String DEFAULT_VALUE = "<3";

    private static final String DEFAULT_COLOR = "dark_red";
    private static final Set<String> NAMED_COLORS = Set.of(
            "black",
            "dark_blue",
            "dark_green",
            "dark_aqua",
            "dark_red",
            "dark_purple",
            "gold",
            "gray",
            "dark_gray",
            "blue",
            "green",
            "aqua",
            "red",
            "light_purple",
            "yellow",
            "white"
    );

    private HugPlaceholder() {
    }

    public static String resolve(UUID playerUuid, MarriageManager marriageManager) {
        String symbol = DEFAULT_VALUE;
        String color = DEFAULT_COLOR;

        // With a null player or manager the defaults are used, so the output is
        // <color:dark_red>\<3</color>.
        if (playerUuid != null && marriageManager != null) {
            symbol = safeValue(marriageManager.getHeartSymbol(playerUuid));
            color = safeColor(marriageManager.getHeartColor(playerUuid));
        }

        return format(symbol, color);
    }

    public static String safeValue(String value) {
        // A whitespace-only value also counts as blank and gets the default symbol.
        return value == null || value.isBlank() ? DEFAULT_VALUE : value;
    }

    public static String safeColor(String color) {
        if (color == null || color.isBlank()) {
            return DEFAULT_COLOR;
        }

        // For example, " #FF00AA " becomes "#ff00aa" and matches, "Red" becomes "red", and "#fff"
        // fails the six-digit pattern and falls back to dark_red.
        String normalized = color.trim().toLowerCase(Locale.ROOT);
        if (normalized.matches("#[0-9a-f]{6}") || NAMED_COLORS.contains(normalized)) {
            return normalized;
        }

        return DEFAULT_COLOR;
    }

    /**
     * Backslashes are escaped before '<' so that the backslash added in front of each '<' is not
     * doubled again; for example, symbol a<b with color RED gives <color:red>a\<b</color>.
     */
    public static String format(String symbol, String color) {
        // Escape backslashes and tag openers so the symbol is not parsed as markup
        String escapedSymbol = safeValue(symbol)
                .replace("\\", "\\\\")
                .replace("<", "\\<");
        return "<color:" + safeColor(color) + ">" + escapedSymbol + "</color>";
    }

    public static String replace(String text, UUID playerUuid, MarriageManager marriageManager) {
        if (text == null) {
            return null;
        }
        // resolve runs once per call, even when the token is absent from the text.
        return text.replace(TOKEN, resolve(playerUuid, marriageManager));
    }
}
