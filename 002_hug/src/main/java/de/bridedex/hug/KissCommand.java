/*
 * Runs /kiss for players. It resolves one partner according to the couple-command mode read from
 * HugPlugin, then messages both players, plays a chime for each and draws a rising heart spiral
 * around each. In configured-pair mode only the two configured names may use it, and each targets
 * the other. In married-only mode the partner comes from the MarriageManager, and in everyone mode
 * the nearest player is taken. Every mode needs the partner online, in the same world and within 5
 * blocks, and each failed check messages the sender and ends the command without any effects.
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

/**
 * Handles the /kiss command.
 * Ähnlich wie /hug, aber mit einer Herzspirale und einer kurzen
 * akustischen Rückmeldung. Keine zusätzliche Mechanik, nur nette Atmosphäre.
 */
public class KissCommand implements CommandExecutor {

    private static final double MAX_DISTANCE = 5.0; // Maximale Entfernung für Kiss in Blöcken
    private final HugPlugin plugin;

    public KissCommand(HugPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Senders that are not players fall through to the final return true without a message.
        if (sender instanceof Player player) {

            Player partner = resolveTarget(player);
            if (partner == null) {
                // resolveTarget has already told the player why, so nothing more is sent here.
                return true;
            }

            player.sendMessage("§dYou give §b" + partner.getName() + " §dyour sweetest kiss. <3");
            partner.sendMessage("§b" + player.getName() + " §dgives you a loving kiss. <3");

            player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.6f, 1.2f);
            partner.playSound(partner.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.6f, 1.2f);

            spawnHeartSpiral(player);
            spawnHeartSpiral(partner);
            return true;
        }
        return true;
    }

    private Player resolveTarget(final Player player) {
        if (!plugin.areCoupleCommandsEnabled()) {
            // When couple commands are disabled, the reply imitates an unknown command instead of
            // explaining the setting.
            player.sendMessage("§cThat command does not exist.");
            return null;
        }

        // The switch covers every CoupleCommandMode constant, so it needs no default branch.
        return switch (plugin.getCoupleCommandMode()) {
            case CONFIGURED_PAIR -> resolveConfiguredPairTarget(player);
            case MARRIED_ONLY -> resolveMarriedTarget(player);
            case EVERYONE -> resolveEveryoneTarget(player);
        };
    }

    private Player resolveConfiguredPairTarget(final Player player) {
        // Players outside the configured pair get the same unknown-command reply.
        if (!plugin.isPrivateCommandPlayer(player.getName())) {
            player.sendMessage("§cThat command does not exist.");
            return null;
        }

        final String partnerName = plugin.getPrivateCommandPartner(player.getName());
        // Blank when the other slot of the pair is unset.
        if (partnerName == null || partnerName.isBlank()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        final Player partner = player.getServer().getPlayer(partnerName);
        if (partner == null || !partner.isOnline()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        // Entfernungen zwischen verschiedenen Welten sind nicht messbar
        if (!partner.getWorld().equals(player.getWorld())) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }

        // Compared with 5.0: a partner exactly 5 blocks away passes, and one 5.01 blocks away is
        // rejected.
        final double distance = player.getLocation().distance(partner.getLocation());
        if (distance > MAX_DISTANCE) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }

        return partner;
    }

    private Player resolveMarriedTarget(final Player player) {
        final MarriageManager marriageManager = plugin.getMarriageManager();
        if (marriageManager == null || !marriageManager.isMarried(player.getUniqueId())) {
            player.sendMessage("§eYou must be married to use that command.");
            return null;
        }

        final UUID partnerUuid = marriageManager.getPartner(player.getUniqueId());
        // A partner UUID equal to the player's own is treated as having no partner.
        if (partnerUuid == null || partnerUuid.equals(player.getUniqueId())) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        final Player partner = player.getServer().getPlayer(partnerUuid);
        if (partner == null || !partner.isOnline()) {
            player.sendMessage("§eYour partner is not online right now.");
            return null;
        }

        // The world check must come before the distance check, because Location.distance throws
        // for different worlds.
        if (!partner.getWorld().equals(player.getWorld())) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }

        if (player.getLocation().distance(partner.getLocation()) > MAX_DISTANCE) {
            player.sendMessage("§eYour partner is not nearby.");
            return null;
        }

        return partner;
    }

    private Player resolveEveryoneTarget(final Player player) {
        // Delegates to HugPlugin's search, which already leaves out the sender and players in
        // other worlds.
        final Player partner = plugin.findNearestPlayer(player, MAX_DISTANCE);

        if (partner == null) {
            player.sendMessage("§eThere is nobody nearby right now.");
            return null;
        }

        return partner;
    }

    /**
     * Erzeugt ein spiralartiges Herz-Partikelmuster um den Spieler.
     */
    private void spawnHeartSpiral(Player player) {
        // The spiral starts half a block above the player's feet.
        Location base = player.getLocation().clone().add(0, 0.5, 0);
        World world = player.getWorld();

        double radius = 0.7;
        for (int i = 0; i < 25; i++) {
            // Twenty-five points 0.4 radians apart span 24 × 0.4 = 9.6 radians, about one and a
            // half turns, at a fixed radius of 0.7. Meanwhile y rises 0.08 per step, up to 1.92
            // blocks above the base.
            double angle = i * 0.4;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = i * 0.08;

            world.spawnParticle(Particle.HEART,
                    base.clone().add(x, y, z),
                    1, 0, 0, 0, 0);
        }
    }
}
