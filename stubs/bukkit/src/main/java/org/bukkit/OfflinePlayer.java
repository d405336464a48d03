// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean hasPlayedBefore();

    boolean isOnline();
}
