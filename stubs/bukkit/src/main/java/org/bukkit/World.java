// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit;

public interface World {
    String getName();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
