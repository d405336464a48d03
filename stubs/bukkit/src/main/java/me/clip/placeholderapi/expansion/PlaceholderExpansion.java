// Stand-in for PlaceholderAPI: a plain replacement so the Hug parts can run here; not the real plug-in API.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when another expansion already has this identifier. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
