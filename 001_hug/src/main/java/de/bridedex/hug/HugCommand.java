/*
 * Implements the hug command and its top subcommand. A hug finds the closest other player within
 * 10 blocks, shows hearts and a level-up sound to both, can give the hugger regeneration, and adds
 * one hug to the hugger's count only. Counts live in hugStats. The map is filled from the plugin
 * config's hugStats section at construction and written back there in full after every hug. The
 * top subcommand sorts the map to list the ten highest counts, with names taken from online or
 * offline player data.
 */
package de.bridedex.hug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HugCommand implements CommandExecutor, TabCompleter {

    private final HugPlugin plugin;
    /**
     * Hug counts keyed by player UUID. Only positive counts are loaded from the config, and new
     * entries come only from incrementHugCount.
     */
    private final Map<UUID, Integer> hugStats;
    private static final double MAX_DISTANCE = 10.0;
    /**
     * The squared radius, 100, lets distance checks use distanceSquared and skip a square root.
     */
    private static final double MAX_DISTANCE_SQUARED = MAX_DISTANCE * MAX_DISTANCE;

    public HugCommand(HugPlugin plugin) {
        this.plugin = plugin;
        this.hugStats = new HashMap<>();
        // This runs after the map is created because loading puts entries into it.
        loadHugStats();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cOnly players can use this command.");
                return true;
            }

            // Any first argument other than "top", in any letter case, is ignored, and a normal
            // hug follows.
            if (args.length > 0 && args[0].equalsIgnoreCase("top")) {
                return handleTop(player);
            }

            Player target = findNearestPlayer(player, MAX_DISTANCE);

            if (target == null) {
                player.sendMessage("§eThere is nobody nearby to hug right now :(");
                return true;
            }

            spawnHeartParticles(player);
            spawnHeartParticles(target);

            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.3f);
            target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.3f);

            if (plugin.isHugRegenerationEnabled()) {
                // Gives Regeneration II (amplifier 1) for 40 ticks, about two seconds at 20 ticks
                // per second. The effect is not ambient, shows no particles and does show its
                // icon. Only the hugger receives it.
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1, false, false, true));
            }
            // Only the sender's count goes up. The hugged player's count is unchanged.
            incrementHugCount(player.getUniqueId());

            player.sendMessage("§dYou hug §b" + target.getName() + "§d tightly! ♥");
            target.sendMessage("§b" + player.getName() + "§d gives you a big hug! ♥");

            return true;
        } catch (Exception ex) {
            sender.sendMessage("§cAn error occurred while executing the command.");
            ex.printStackTrace();
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggests "top" when the first argument is empty or is a prefix of it in any case, such
        // as "t" or "TO". Nothing else is ever offered.
        if (args.length == 1 && "top".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("top");
        }
        return Collections.emptyList();
    }

    /**
     * Skips the player and anyone in another world before measuring. Because
     * nearestDistanceSquared starts at maxDistance squared and the test is strict, a candidate
     * exactly at the radius is not chosen. On equal distances the first candidate found is kept.
     */
    private Player findNearestPlayer(Player player, double maxDistance) {
        Location playerLocation = player.getLocation();
        Player nearest = null;
        double nearestDistanceSquared = maxDistance * maxDistance;

        for (Player candidate : player.getServer().getOnlinePlayers()) {
            if (candidate.equals(player)) {
                continue;
            }
            if (!candidate.getWorld().equals(playerLocation.getWorld())) {
                continue;
            }
            double distanceSquared = playerLocation.distanceSquared(candidate.getLocation());
            if (distanceSquared > MAX_DISTANCE_SQUARED) {
                continue;
            }
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearest = candidate;
            }
        }

        return nearest;
    }

    private void spawnHeartParticles(Player player) {
        Location location = player.getLocation();
        for (int i = 0; i < 10; i++) {
            double angle = 2 * Math.PI * i / 10;
            double x = Math.cos(angle) * 0.5;
            double z = Math.sin(angle) * 0.5;
            Location particleLocation = location.clone().add(x, 1.0, z);
            player.getWorld().spawnParticle(Particle.HEART, particleLocation, 1, 0, 0, 0, 0);
        }
        player.getWorld().spawnParticle(Particle.HEART, location.clone().add(0, 2.0, 0), 3, 0.3, 0.3, 0.3, 0);
    }

    /**
     * Each hug rewrites the whole hugStats section and saves the config file, so the file holds
     * the count of every hug as it happens.
     */
    private void incrementHugCount(UUID playerId) {
        hugStats.put(playerId, hugStats.getOrDefault(playerId, 0) + 1);
        saveHugStats();
    }

    /**
     * Sorts a copy of the entries by count, highest first. The returned subList is a view of that
     * copy, not of the map. The sort keeps equal counts in HashMap iteration order, which is not
     * defined.
     */
    private List<Map.Entry<UUID, Integer>> getTopHuggers(int limit) {
        List<Map.Entry<UUID, Integer>> entries = new ArrayList<>(hugStats.entrySet());
        entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        return entries.subList(0, Math.min(limit, entries.size()));
    }

    private boolean handleTop(Player player) {
        // An empty map gets its own message. Otherwise up to ten lines are sent, numbered from 1.
        if (hugStats.isEmpty()) {
            player.sendMessage("§eNo hugs have been counted yet.");
            return true;
        }

        List<Map.Entry<UUID, Integer>> topHuggers = getTopHuggers(10);
        player.sendMessage("§dTop hugs:");

        for (int i = 0; i < topHuggers.size(); i++) {
            Map.Entry<UUID, Integer> entry = topHuggers.get(i);
            UUID playerId = entry.getKey();
            int hugs = entry.getValue();
            String playerName = getPlayerName(playerId);

            if (playerName == null) {
                playerName = "Unknown";
            }

            player.sendMessage("§5" + (i + 1) + ". §d" + playerName + " §7- §b" + hugs + " §7hugs");
        }

        return true;
    }

    /**
     * Uses the online player's current name first. Otherwise it uses stored offline data, but only
     * if the player has joined before. It returns null when neither applies, and handleTop then
     * shows "Unknown".
     */
    private String getPlayerName(UUID uuid) {
        Player onlinePlayer = plugin.getServer().getPlayer(uuid);
        if (onlinePlayer != null) {
            return onlinePlayer.getName();
        }

        OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayer(uuid);
        if (offlinePlayer != null && offlinePlayer.hasPlayedBefore()) {
            return offlinePlayer.getName();
        }

        return null;
    }

    /**
     * Each direct key under hugStats (getKeys(false) goes only one level deep) is parsed as a
     * UUID. Keys that do not parse are logged and skipped. Zero or negative counts, which also
     * covers missing or non-numeric values, are dropped.
     */
    private void loadHugStats() {
        FileConfiguration config = plugin.getConfig();

        if (!config.contains("hugStats")) {
            return;
        }

        ConfigurationSection statsSection = config.getConfigurationSection("hugStats");
        if (statsSection == null) {
            return;
        }

        for (String key : statsSection.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(key);
                int hugs = config.getInt("hugStats." + key);
                if (hugs > 0) {
                    hugStats.put(playerId, hugs);
                }
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Invalid UUID in hugStats: " + key);
            }
        }
    }

    private void saveHugStats() {
        FileConfiguration config = plugin.getConfig();
        // Clearing the section first removes keys that are no longer in the map before each
        // current entry is written back.
        config.set("hugStats", null);

        for (Map.Entry<UUID, Integer> entry : hugStats.entrySet()) {
            config.set("hugStats." + entry.getKey().toString(), entry.getValue());
        }

        plugin.saveConfig();
    }
}
