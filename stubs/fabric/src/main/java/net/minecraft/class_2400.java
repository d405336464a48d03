// Stand-in for Minecraft's simple particle type (class_2400): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public record class_2400(String name) implements class_2394 {
}
