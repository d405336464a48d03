// Stand-in for Minecraft's StatusEffects (class_1294): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_5924 = new class_1291("REGENERATION");

    private class_1294() {
    }
}
