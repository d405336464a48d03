// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit;

public enum Particle {
    CLOUD, HAPPY_VILLAGER, HEART
}
