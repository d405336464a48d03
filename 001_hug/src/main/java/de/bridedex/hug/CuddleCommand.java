/*
 * Handles the cuddle command. It picks a partner according to the couple command mode, then fully
 * heals both players, plays a purr sound to each and spawns heart, cloud and happy-villager
 * particles around both. Choosing the target is the only gate. Each resolver sends its own message
 * and returns null on failure, so onCommand just stops. A sender that is not a player gets no
 * reply.
 */
package de.bridedex.hug;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CuddleCommand implements CommandExecutor {

    /**
     * This reach in blocks is used by all three modes: the fixed pair, married partners and the
     * nearest-player search.
     */
    private static final double MAX_DISTANCE = 5.0;

    private final HugPlugin plugin;

    public CuddleCommand(HugPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true on every path, so Bukkit never prints the command's usage text, even when no
     * target is found.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }

        Player target = resolveTarget(player);
        if (target == null) {
            return true;
        }

        player.sendMessage("§dYou cuddle up gently to §b" + target.getName() + "§d. <3");
        target.sendMessage("§b" + player.getName() + " §dholds you close. <3");

        healPlayer(player);
        healPlayer(target);

        player.playSound(player.getLocation(), Sound.ENTITY_CAT_PURR, 0.4f, 1.0f);
        target.playSound(target.getLocation(), Sound.ENTITY_CAT_PURR, 0.4f, 1.0f);

        spawnCuddleParticles(player);
        spawnCuddleParticles(target);
        return true;
    }

    /**
     * When couple commands are disabled, the player is told the command does not exist rather than
     * that it is switched off. The switch has a case for each of the three modes, so a new mode
     * needs a new case here.
     */
    private Player resolveTarget(Player player) {
        if (!plugin.areCoupleCommandsEnabled()) {
            player.sendMessage("§cThat command does not exist.");
            return null;
        }
        return switch (plugin.getCoupleCommandMode()) {
            case CONFIGURED_PAIR -> resolveConfiguredPairTarget(player);
            case MARRIED_ONLY -> resolveMarriedTarget(player);
            case EVERYONE -> resolveEveryoneTarget(player);
        };
    }

    /**
     * In this mode only the two configured names may use the command, and anyone else gets the
     * same "does not exist" reply. The partner name comes from HugPlugin and is looked up among
     * online players by name. An unset or blank partner is reported as offline.
     */
    private Player resolveConfiguredPairTarget(Player player) {
        if (!plugin.isPrivateCommandPlayer(player.getName())) {
            player.sendMessage("§cThat command does not exist.");
            return null;
        }
        String configuredPartner = plugin.getPrivateCommandPartner(player.getName());
        if (configuredPartner == null || configuredPartner.isBlank()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }
        Player target = player.getServer().getPlayer(configuredPartner);
        if (target == null || !target.isOnline()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }
        // The world check runs first because Location.distance throws for two locations in
        // different worlds.
        if (!target.getWorld().equals(player.getWorld()) || player.getLocation().distance(target.getLocation()) > MAX_DISTANCE) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }
        return target;
    }

    private Player resolveMarriedTarget(Player player) {
        MarriageManager marriageManager = plugin.getMarriageManager();
        if (marriageManager == null || !marriageManager.isMarried(player.getUniqueId())) {
            player.sendMessage("§eYou must be married to use that command.");
            return null;
        }

        UUID partnerId = marriageManager.getPartner(player.getUniqueId());
        // A partner id equal to the player's own id is treated the same as having no partner, so
        // nobody cuddles themself.
        if (partnerId == null || partnerId.equals(player.getUniqueId())) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        Player target = player.getServer().getPlayer(partnerId);
        if (target == null || !target.isOnline()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        if (!target.getWorld().equals(player.getWorld()) || player.getLocation().distance(target.getLocation()) > MAX_DISTANCE) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }
        return target;
    }

    /**
     * Any online player within 5 blocks can be picked, with no marriage or pair check.
     */
    private Player resolveEveryoneTarget(Player player) {
        Player target = plugin.findNearestPlayer(player, MAX_DISTANCE);
        if (target == null) {
            player.sendMessage("§eThere is nobody nearby right now.");
            return null;
        }
        return target;
    }

    /**
     * Sets health to its maximum and both food and saturation to 20, the top of the vanilla hunger
     * scale.
     */
    private void healPlayer(Player player) {
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.setSaturation(20.0f);
    }

    /**
     * Draws eight hearts on a 0.5-block circle at height 1.0, one every 45 degrees (for example, i
     * = 2 gives angle π/2, so x ≈ 0 and z = 0.5). It adds five clouds on a 0.6-block circle at
     * height 0.8 with a slight spread, and three happy-villager particles above the head. The
     * particles are spawned through the world, so nearby players see them too.
     */
    private void spawnCuddleParticles(Player player) {
        Location location = player.getLocation();
        World world = player.getWorld();
        for (int i = 0; i < 8; i++) {
            double angle = 2 * Math.PI * i / 8;
            double x = Math.cos(angle) * 0.5;
            double z = Math.sin(angle) * 0.5;
            Location particleLocation = location.clone().add(x, 1.0, z);
            world.spawnParticle(Particle.HEART, particleLocation, 1, 0.0, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < 5; i++) {
            double angle = 2 * Math.PI * i / 5;
            double x = Math.cos(angle) * 0.6;
            double z = Math.sin(angle) * 0.6;
            Location particleLocation = location.clone().add(x, 0.8, z);
            world.spawnParticle(Particle.CLOUD, particleLocation, 1, 0.1, 0.1, 0.1, 0.01);
        }
        world.spawnParticle(Particle.HAPPY_VILLAGER, location.clone().add(0.0, 1.5, 0.0), 3, 0.3, 0.3, 0.3, 0.0);
    }
}
