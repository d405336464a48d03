// Stand-in for Minecraft's ServerWorld (class_3218): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    private final MinecraftServer server;
    private final class_5321 key;

    public class_3218(MinecraftServer server, String id) {
        this.server = server;
        this.key = new class_5321(id);
    }

    public class_5321 method_27983() {
        return key;
    }

    /** spawnParticles: the server counts the particles per type for the console. */
    public int method_14199(class_2394 particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        server.countParticles(particle.name(), count);
        return count;
    }
}
