// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    /** An exact name (ignoring case), else the one online player whose name starts with it. */
    Player getPlayer(String name);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    int broadcastMessage(String message);

    PluginManager getPluginManager();
}
