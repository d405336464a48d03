// Stand-in for Minecraft's DamageSource (class_1282): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public class class_1282 {
    private final class_1297 attacker;

    public class_1282(class_1297 attacker) {
        this.attacker = attacker;
    }

    public class_1297 method_5529() {
        return attacker;
    }
}
