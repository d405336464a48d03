/*
 * Handles a player command that picks one partner, then sends both players a chat message, a chime
 * sound and a rising spiral of heart particles. onCommand drops non-player senders and asks
 * resolveTarget for a target. resolveTarget checks the plugin's enable flag, then uses the
 * plugin's mode to choose one of three resolvers. Each resolver returns null after telling the
 * sender why nothing happened. Every path returns true, so the server never prints the command's
 * usage text.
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

public class KissCommand implements CommandExecutor {

    /**
     * Block distance. The pair and married modes compare straight-line distance against it, and
     * the everyone mode passes it to the plugin's nearest-player search.
     */
    private static final double MAX_DISTANCE = 5.0;

    private final HugPlugin plugin;

    public KissCommand(HugPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Non-player senders, such as the console, get no reply at all.
        if (!(sender instanceof Player player)) {
            return true;
        }

        Player target = resolveTarget(player);
        // A null target has already been explained to the sender by the resolver that returned it.
        if (target == null) {
            return true;
        }

        player.sendMessage("§dYou give §b" + target.getName() + " §dyour sweetest kiss. <3");
        target.sendMessage("§b" + player.getName() + " §dgives you a loving kiss. <3");

        player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.6f, 1.2f);
        target.playSound(target.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.6f, 1.2f);

        spawnHeartSpiral(player);
        spawnHeartSpiral(target);

        return true;
    }

    private Player resolveTarget(Player player) {

        // When disabled, the reply reads "That command does not exist.", so the command seems not
        // to exist.
        if (!plugin.areCoupleCommandsEnabled()) {
            player.sendMessage("§cThat command does not exist.");
            return null;
        }

        // This switch expression has no default, so it compiles only while it covers every
        // constant of the mode enum.
        return switch (plugin.getCoupleCommandMode()) {
            case CONFIGURED_PAIR -> resolveConfiguredPairTarget(player);
            case MARRIED_ONLY -> resolveMarriedTarget(player);
            case EVERYONE -> resolveEveryoneTarget(player);
        };
    }

    private Player resolveConfiguredPairTarget(Player player) {

        // Players outside the configured pair get the same does-not-exist reply as when the
        // commands are disabled.
        if (!plugin.isPrivateCommandPlayer(player.getName())) {
            player.sendMessage("§cThat command does not exist.");
            return null;
        }

        String partnerName = plugin.getPrivateCommandPartner(player.getName());
        // A missing or blank partner entry is reported to the player as an offline partner.
        if (partnerName == null || partnerName.isBlank()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        Player target = player.getServer().getPlayer(partnerName);
        if (target == null || !target.isOnline()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        // The world check must come first: Location.distance throws on locations in different
        // worlds, and the || skips it then.
        if (!target.getWorld().equals(player.getWorld())
                || player.getLocation().distance(target.getLocation()) > MAX_DISTANCE) {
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
        // A partner id equal to the player's own id is treated as no partner, so players cannot
        // target themselves.
        if (partnerId == null || partnerId.equals(player.getUniqueId())) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        Player target = player.getServer().getPlayer(partnerId);
        if (target == null || !target.isOnline()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        if (!target.getWorld().equals(player.getWorld())
                || player.getLocation().distance(target.getLocation()) > MAX_DISTANCE) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }

        return target;
    }

    private Player resolveEveryoneTarget(Player player) {

        Player target = plugin.findNearestPlayer(player, MAX_DISTANCE);
        if (target == null) {
            player.sendMessage("§eThere is nobody nearby right now.");
            return null;
        }

        return target;
    }

    private void spawnHeartSpiral(Player player) {

        // Location.add changes the object it is called on, so the base is built on a clone.
        Location base = player.getLocation().clone().add(0, 0.5, 0);
        World world = player.getWorld();

        double radius = 0.7;

        // Rising circle of hearts around the player
        for (int i = 0; i < 25; i++) {

            // The angle grows 0.4 rad per step, so 25 steps reach 9.6 rad, about one and a half
            // turns. The height grows 0.08 per step, so the last heart sits 1.92 above the base.
            double angle = i * 0.4;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            Location spawn = base.clone().add(x, i * 0.08, z);

            // A count of 1 with zero offsets and zero extra places each heart exactly on its
            // spiral point.
            world.spawnParticle(
                    Particle.HEART,
                    spawn,
                    1,
                    0, 0, 0,
                    0
            );
        }
    }
}
