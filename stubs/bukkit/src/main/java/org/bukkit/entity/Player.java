// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

public interface Player extends OfflinePlayer, CommandSender, Entity {
    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean addPotionEffect(PotionEffect effect);

    double getMaxHealth();

    void setHealth(double health);

    void setFoodLevel(int food);

    void setSaturation(float saturation);
}
