// Stand-in for Minecraft's SoundEvents (class_3417): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14709 = new class_3414("ENTITY_PLAYER_LEVELUP");
    public static final class_3414 field_26980 = new class_3414("BLOCK_AMETHYST_BLOCK_CHIME");
    public static final class_3414 field_14741 = new class_3414("ENTITY_CAT_PURR");

    private class_3417() {
    }
}
