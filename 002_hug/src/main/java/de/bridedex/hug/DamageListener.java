/*
 * Cancels player-on-player damage only when areMarried confirms both directions and isPvPEnabled
 * is false for the victim's couple. Every other hit passes unchanged.
 */
package de.bridedex.hug;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Cancels a hit between spouses while their marriage has PvP off.
 */
public class DamageListener implements Listener {

    private final MarriageManager marriageManager;

    public DamageListener(MarriageManager marriageManager) {
        this.marriageManager = marriageManager;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // A self-hit by a self-married player is never cancelled, since isPvPEnabled reports true
        // for a self-marriage.
        if (event.getEntity() instanceof Player victim && event.getDamager() instanceof Player attacker
                && marriageManager.areMarried(victim.getUniqueId(), attacker.getUniqueId())
                && !marriageManager.isPvPEnabled(victim.getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
