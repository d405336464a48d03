// Stand-in for Minecraft's RegistryKey (class_5321) of a world: a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public record class_5321(String id) {
}
