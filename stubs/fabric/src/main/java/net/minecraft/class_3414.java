// Stand-in for Minecraft's SoundEvent (class_3414): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public record class_3414(String name) {
}
