// Stand-in for Minecraft's StatusEffect (class_1291): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public record class_1291(String name) {
}
