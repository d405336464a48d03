/*
 * Runs the /hug command. A player hugs the closest other online player in the same world within 10
 * blocks. Both get heart particles and a level-up sound, the sender may also get a short
 * regeneration effect, and the sender's hug count goes up by one. Counts live in an in-memory map
 * keyed by player UUID. The map is filled from the "hugStats" config section once, at
 * construction, and is rewritten in full and saved after every increment. The argument "top"
 * instead prints up to ten players ranked by count, and tab completion offers only "top" as the
 * first argument.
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

/**
 * Handles the /hug command.
 * Kuschelt den nächsten Spieler in 10 Blöcken Umkreis, spawnt Herzpartikel
 * um beide Spieler und statts einen optionalen Regenerationsschub aus.
 * Inkludiert auch eine /hug top Funktion, um die besten Kuschler anzuzeigen.
 * Daten werden in der config.yml gespeichert für Persistenz.
 */
public class HugCommand implements CommandExecutor, TabCompleter {
    private final HugPlugin plugin;
    /**
     * Only the sender of a successful hug is counted; the target's entry is left unchanged. Counts
     * of zero or less are skipped at load, so every stored value is at least 1.
     */
    private final Map<UUID, Integer> hugStats; // UUID -> Anzahl der Kuschler
    private static final double MAX_DISTANCE = 10.0; // Maximale Entfernung für Kuschler in Blöcken
    /**
     * Equals 100.0, so the range check can compare squared distances without taking a square root
     * for each candidate.
     */
    private static final double MAX_DISTANCE_SQUARED = MAX_DISTANCE * MAX_DISTANCE;   // Maximale Entfernung im Quadrat

    public HugCommand(HugPlugin plugin) {
        this.plugin = plugin;
        this.hugStats = new HashMap<>();
        // HugPlugin creates this command only after loading the config, so the stored counts are
        // already readable here.
        loadHugStats();    // Lädt die gespeicherten Kuschelstatistiken
    }

    /**
     * Behandelt den /hug Befehl.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // Console and command-block senders are rejected because a hug needs a location and a
            // UUID to count.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cOnly players can use this command.");
                return true;
            }

            // Only the first argument is checked, ignoring case; any other argument, or none,
            // falls through to a normal hug.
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

            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5F, 1.3F);
            target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5F, 1.3F);

            if (plugin.isHugRegenerationEnabled()) {
                // Regeneration with amplifier 1 (shown as level II) for 40 ticks, about two
                // seconds at 20 ticks per second, with ambient and particles off and the icon
                // shown; only the hugging player receives it.
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1, false, false, true));
            }

            // This rewrites the whole stats section and saves config.yml on every hug.
            incrementHugCount(player.getUniqueId());

            player.sendMessage("§dYou hug §b" + target.getName() + "§d tightly! ♥");
            target.sendMessage("§b" + player.getName() + "§d gives you a big hug! ♥");

            return true;
        } catch (Exception e) {
            sender.sendMessage("§cAn error occurred while executing the command.");
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The typed prefix is lower-cased with Locale.ROOT, so a partly typed "T" or "to" still
        // offers "top".
        if (args.length == 1 && "top".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("top");
        }
        return Collections.emptyList();
    }

    /**
     * Sucht den nächsten Spieler innerhalb einer bestimmten Entfernung.
     */
    private Player findNearestPlayer(Player source, double maxDistance) {
        Location sourceLoc = source.getLocation();
        Player nearestPlayer = null;
        // The running best starts at maxDistance squared, so a candidate must be strictly closer
        // than that bound and than every earlier candidate; on an exact tie the first player seen
        // is kept.
        double nearestDistanceSquared = maxDistance * maxDistance;
        for (Player target : source.getServer().getOnlinePlayers()) {
            // Players in other worlds are skipped before measuring, since Location.distanceSquared
            // throws for locations in different worlds.
            if (!target.equals(source) && target.getWorld().equals(sourceLoc.getWorld())) {
                double distanceSquared = sourceLoc.distanceSquared(target.getLocation());
                if (distanceSquared <= MAX_DISTANCE_SQUARED && distanceSquared < nearestDistanceSquared) {
                    nearestPlayer = target;
                    nearestDistanceSquared = distanceSquared;
                }
            }
        }
        return nearestPlayer;
    }

    /**
     * Spawnt Herzpartikel um den Spieler.
     * - Ein Kreis aus Herzen um den Spieler herum
     * - Ein paar Herzen über dem Kopf
     */
    private void spawnHeartParticles(Player player) {
        Location loc = player.getLocation();
        for (int i = 0; i < 10; i++) {
            // Ten points evenly spaced on a circle of radius 0.5 at one block up: i = 0 gives
            // angle 0 and offset (0.5, 1.0, 0), and i = 5 gives angle pi and offset (-0.5, 1.0,
            // 0).
            double angle = 2 * Math.PI * i / 10;
            double x = Math.cos(angle) * 0.5;
            double z = Math.sin(angle) * 0.5;
            Location particleLoc = loc.clone().add(x, 1.0, z);
            player.getWorld().spawnParticle(Particle.HEART, particleLoc, 1, 0, 0, 0, 0);
        }
        // Three more hearts two blocks above the feet, randomly spread by up to 0.3 on each axis.
        player.getWorld().spawnParticle(Particle.HEART, loc.clone().add(0, 2, 0), 3, 0.3, 0.3, 0.3, 0);
    }

    /**
     * Incrementiert die Anzahl der Kuschler für den angegebenen Spieler.
     */
    private void incrementHugCount(UUID playerUuid) {
        // A player with no entry starts at 0, so their first hug stores 1.
        hugStats.put(playerUuid, hugStats.getOrDefault(playerUuid, 0) + 1);
        saveHugStats();
    }

    /**
     * Gibt die besten Kuschler zurück, höchstens count Einträge, absteigend sortiert.
     */
    private List<Map.Entry<UUID, Integer>> getTopHuggers(int count) {
        List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>(hugStats.entrySet());
        // Sorts a copy by descending count; among equal counts the order follows the hash map and
        // is not defined.
        sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        // Capped at the list size, so a shorter list comes back whole: for example, 3 entries with
        // count 10 yield all 3.
        return sorted.subList(0, Math.min(count, sorted.size()));
    }

    /**
     * Behandelt den /hug top Befehl.  Zeigt die Top-Kuschler an.
     */
    private boolean handleTop(Player player) {
        if (hugStats.isEmpty()) {
            player.sendMessage("§eNo hugs have been counted yet.");
            return true;
        }
        List<Map.Entry<UUID, Integer>> topHuggers = getTopHuggers(10);
        player.sendMessage("§dTop hugs:");
        for (int i = 0; i < topHuggers.size(); i++) {
            Map.Entry<UUID, Integer> entry = topHuggers.get(i);
            UUID playerUuid = entry.getKey();
            int hugCount = entry.getValue();
            // A UUID with no known name is shown as "Unknown" rather than dropped, so the ranks
            // stay consecutive.
            String playerName = getPlayerName(playerUuid);
            if (playerName == null) {
                playerName = "Unknown";
            }
            player.sendMessage("§5" + (i + 1) + ". §d" + playerName + " §7- §b" + hugCount + " §7hugs");
        }
        return true;
    }

    /**
     * Gibt den Spielernamen für die angegebene UUID zurück.
     */
    private String getPlayerName(UUID playerUuid) {
        // Online players are checked first; otherwise the offline record is used only if that
        // player has joined the server before.
        Player onlinePlayer = plugin.getServer().getPlayer(playerUuid);
        if (onlinePlayer != null) {
            return onlinePlayer.getName();
        }
        OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayer(playerUuid);
        if (offlinePlayer != null && offlinePlayer.hasPlayedBefore()) {
            return offlinePlayer.getName();
        }
        return null;
    }

    /**
     * Lädt die Kuschelstatistiken aus der Konfiguration.
     */
    private void loadHugStats() {
        FileConfiguration config = plugin.getConfig();
        if (!config.contains("hugStats")) {
            return;
        }
        ConfigurationSection statsSection = config.getConfigurationSection("hugStats");
        if (statsSection != null) {
            for (String key : statsSection.getKeys(false)) {
                try {
                    // Each key must parse as a UUID; a malformed key is logged and skipped, so the
                    // remaining entries still load.
                    UUID playerUuid = UUID.fromString(key);
                    // getInt yields 0 for a missing or non-numeric value, which the next check
                    // then drops.
                    int hugCount = config.getInt("hugStats." + key);
                    if (hugCount > 0) {
                        hugStats.put(playerUuid, hugCount);
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in hugStats: " + key);
                }
            }
        }
    }

    /**
     * Speichert die Kuschelstatistiken in der Konfiguration.
     */
    private void saveHugStats() {
        FileConfiguration config = plugin.getConfig();
        // Clearing the section first removes entries that are no longer in the map before every
        // current entry is written back.
        config.set("hugStats", null); // Vorherige Daten löschen
        for (Map.Entry<UUID, Integer> entry : hugStats.entrySet()) {
            config.set("hugStats." + entry.getKey().toString(), entry.getValue());
        }
        plugin.saveConfig();
    }
}
