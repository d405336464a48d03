/*
 * Answers %hug_heart% by reading the couple's colour and symbol from MarriageManager and putting
 * the colour code in front of the symbol.
 */
package de.bridedex.hug;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion "hug": %hug_heart% gives the player's heart colour code followed by the
 * heart symbol.
 */
public class HugPlaceholder extends PlaceholderExpansion {

    private final HugPlugin plugin;

    public HugPlaceholder(HugPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        // The identifier forms the %hug_...% prefix of the placeholder.
        return "hug";
    }

    @Override
    public String getAuthor() {
        return "bridedex";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        // True keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Returning null leaves an unknown placeholder such as %hug_other% untouched in the text.
        if (player == null || !params.equalsIgnoreCase("heart")) {
            return null;
        }
        MarriageManager marriageManager = plugin.getMarriageManager();
        // An unmarried player gets the defaults, dark_red and "<3", which gives "§4<3".
        return marriageManager.getColorCode(marriageManager.getHeartColor(player.getUniqueId()))
                + marriageManager.getHeartSymbol(player.getUniqueId());
    }
}
