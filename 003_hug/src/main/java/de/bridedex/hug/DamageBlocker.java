/*
 * Decides whether damage goes through: it is refused only when the hurt entity and the entity from
 * source.method_5529() are both class_3222, the two are married to each other, and the victim's
 * marriage has PvP turned off.
 */
package de.bridedex.hug;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

public final class DamageBlocker {
    private DamageBlocker() {
    }

    public static boolean allowDamage(final class_1309 entity, final class_1282 source, final float amount, final MarriageManager marriageManager) {
        if (!(entity instanceof class_3222 victim)) {
            return true;
        }

        class_1297 attackerEntity = source.method_5529();
        if (!(attackerEntity instanceof class_3222 attacker)) {
            return true;
        }

        if (!marriageManager.areMarried(victim.method_5667(), attacker.method_5667())) {
            return true;
        }

        if (marriageManager.isPvPEnabled(victim.method_5667())) {
            return true;
        }

        return false;
    }
}
