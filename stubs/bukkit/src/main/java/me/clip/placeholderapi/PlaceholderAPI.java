// Stand-in for PlaceholderAPI: a plain replacement so the Hug parts can run here; not the real plug-in API.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");

    private PlaceholderAPI() {
    }

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        String id = expansion.getIdentifier();
        return id != null && EXPANSIONS.putIfAbsent(id.toLowerCase(Locale.ROOT), expansion) == null;
    }

    /** Used by the console host when a new server starts. */
    public static void unregisterAll() {
        EXPANSIONS.clear();
    }

    /** Replaces each %identifier_params% an expansion answers; the others stay as typed. */
    public static String setPlaceholders(Player player, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
