// Stand-in for Minecraft's StatusEffectInstance (class_1293): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public record class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
}
