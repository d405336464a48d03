// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit;

public enum Sound {
    BLOCK_AMETHYST_BLOCK_CHIME, ENTITY_CAT_PURR, ENTITY_PLAYER_LEVELUP
}
