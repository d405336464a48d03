// Stand-in for Minecraft's SignedMessage (class_7471): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public record class_7471(String content) {
}
