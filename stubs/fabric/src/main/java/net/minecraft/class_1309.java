// Stand-in for Minecraft's LivingEntity (class_1309): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1309 extends class_1297 {
    private float health;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    public class_1309(UUID uuid, String name, class_3218 world, double x, double y, double z) {
        super(uuid, name, world, x, y, z);
        health = method_6063();
    }

    public float getHealth() {
        return health;
    }

    public void method_6033(float newHealth) {
        health = Math.max(0.0F, Math.min(newHealth, method_6063()));
    }

    public float method_6063() {
        return 20.0F;
    }

    /** A new instance of an effect replaces the old one. */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    public Collection<class_1293> getStatusEffects() {
        return effects.values();
    }

    @Override
    public boolean method_5805() {
        return health > 0.0F;
    }
}
