// Stand-in for Minecraft's ParticleTypes (class_2398): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11201 = new class_2400("HEART");
    public static final class_2400 field_11204 = new class_2400("CLOUD");
    public static final class_2400 field_11211 = new class_2400("HAPPY_VILLAGER");

    private class_2398() {
    }
}
