// Stand-in for Minecraft's ParticleEffect (class_2394): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public interface class_2394 {
    String name();
}
