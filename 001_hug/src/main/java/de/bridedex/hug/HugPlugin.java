/*
 * Bukkit entry point for the plugin. On enable it loads or creates config.yml, reconciles the
 * coupleCommands and privateCommands sections, creates the MarriageManager, and wires up the
 * commands, the listeners and the optional PlaceholderAPI expansion. If the hug or marry command
 * is missing, the plugin disables itself. If the kiss or cuddle command is missing, it only logs a
 * warning. At run time it supplies the config-backed settings that the commands query (whether
 * couple commands are on, their mode, the configured pair and hug regeneration) and a
 * nearest-player search.
 */
package de.bridedex.hug;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class HugPlugin extends JavaPlugin {

    /**
     * Created during onEnable and shut down in onDisable. It stays null if enabling fails before
     * it is created, which is why onDisable checks it.
     */
    private MarriageManager marriageManager;

    @Override
    public void onEnable() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }

            // The bundled default config is written only when no config.yml exists. Otherwise the
            // file is read again from disk. If either step throws, the defaults are copied into
            // the in-memory config and saved instead, and normalization still runs.
            try {
                File configFile = new File(getDataFolder(), "config.yml");
                if (!configFile.exists()) {
                    saveDefaultConfig();
                } else {
                    reloadConfig();
                }
                normalizeCoupleCommandConfig();
                getLogger().info("Configuration loaded.");
            } catch (Exception ex) {
                getLogger().warning("Could not load the default configuration, creating a new one.");
                getConfig().options().copyDefaults(true);
                saveConfig();
                normalizeCoupleCommandConfig();
            }

            marriageManager = new MarriageManager(this);
            getLogger().info("MarriageManager initialized.");

            // Runs before the commands are registered. When PlaceholderAPI is absent, the method
            // logs and returns, so it cannot stop startup.
            registerPlaceholderExpansion();

            // getCommand returns null when the command is not declared in plugin.yml. The plugin
            // then disables itself and returns, so none of the later registrations happen.
            if (getCommand("hug") == null) {
                getLogger().severe("The /hug command could not be found in plugin.yml.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            HugCommand hugCommand = new HugCommand(this);
            getCommand("hug").setExecutor(hugCommand);
            getCommand("hug").setTabCompleter(hugCommand);
            getLogger().info("/hug command registered.");

            if (getCommand("marry") == null) {
                getLogger().severe("The /marry command could not be found in plugin.yml.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // The marry command, ChatListener and DamageListener share this one MarriageManager
            // instance.
            MarryCommand marryCommand = new MarryCommand(this, marriageManager);
            getCommand("marry").setExecutor(marryCommand);
            getCommand("marry").setTabCompleter(marryCommand);
            getLogger().info("/marry command registered.");

            getServer().getPluginManager().registerEvents(new ChatListener(marriageManager), this);
            getLogger().info("ChatListener registered.");

            getServer().getPluginManager().registerEvents(new DamageListener(marriageManager), this);
            getLogger().info("DamageListener registered.");

            if (getCommand("kiss") == null) {
                getLogger().warning("The /kiss command could not be found in plugin.yml.");
            } else {
                getCommand("kiss").setExecutor(new KissCommand(this));
                getLogger().info("/kiss command registered.");
            }

            if (getCommand("cuddle") == null) {
                getLogger().warning("The /cuddle command could not be found in plugin.yml.");
            } else {
                getCommand("cuddle").setExecutor(new CuddleCommand(this));
                getLogger().info("/cuddle command registered.");
            }

            getLogger().info("HugPlugin loaded successfully. <3");
        } catch (Exception ex) {
            getLogger().severe("An error occurred while loading the plugin.");
            ex.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Checked for null because a failed enable may never have created the manager.
        if (marriageManager != null) {
            marriageManager.shutdown();
        }
        getLogger().info("HugPlugin disabled.");
    }

    /**
     * True only when couple commands are enabled and the trimmed name matches either configured
     * player, ignoring case. An empty name is rejected first so it cannot match an unset slot,
     * which normalizes to an empty string.
     */
    public boolean isPrivateCommandPlayer(String playerName) {
        if (!areCoupleCommandsEnabled()) {
            return false;
        }

        String normalizedName = normalizePlayerName(playerName);
        if (normalizedName.isEmpty()) {
            return false;
        }

        return normalizedName.equalsIgnoreCase(getPrivateCommandPlayerOne())
                || normalizedName.equalsIgnoreCase(getPrivateCommandPlayerTwo());
    }

    /**
     * Returns the other member of the configured pair, so a name matching playerTwo returns
     * playerOne. It returns null when couple commands are disabled or the name is empty or
     * unmatched. The result can still be an empty string if the other slot is unset, and the
     * cuddle command treats that as blank.
     */
    public String getPrivateCommandPartner(String playerName) {
        if (!areCoupleCommandsEnabled()) {
            return null;
        }

        String normalizedName = normalizePlayerName(playerName);
        if (normalizedName.isEmpty()) {
            return null;
        }
        if (normalizedName.equalsIgnoreCase(getPrivateCommandPlayerOne())) {
            return getPrivateCommandPlayerTwo();
        }
        if (normalizedName.equalsIgnoreCase(getPrivateCommandPlayerTwo())) {
            return getPrivateCommandPlayerOne();
        }
        return null;
    }

    /**
     * The coupleCommands value is used unless it is missing or blank. In that case privateCommands
     * is used, and an empty string results when neither exists.
     */
    private String getPrivateCommandPlayerOne() {
        String playerOne = getConfig().getString("coupleCommands.playerOne");
        if (playerOne == null || playerOne.isBlank()) {
            playerOne = getConfig().getString("privateCommands.playerOne", "");
        }
        return normalizePlayerName(playerOne);
    }

    private String getPrivateCommandPlayerTwo() {
        String playerTwo = getConfig().getString("coupleCommands.playerTwo");
        if (playerTwo == null || playerTwo.isBlank()) {
            playerTwo = getConfig().getString("privateCommands.playerTwo", "");
        }
        return normalizePlayerName(playerTwo);
    }

    /**
     * When coupleCommands.enabled exists it decides. Otherwise privateCommands.enabled decides,
     * and the result is true when neither key is set.
     */
    public boolean areCoupleCommandsEnabled() {
        if (getConfig().contains("coupleCommands.enabled")) {
            return getConfig().getBoolean("coupleCommands.enabled", true);
        }
        return getConfig().getBoolean("privateCommands.enabled", true);
    }

    /**
     * A missing or unknown mode falls back to CONFIGURED_PAIR through fromConfigValue.
     */
    public CoupleCommandMode getCoupleCommandMode() {
        return CoupleCommandMode.fromConfigValue(getConfig().getString("coupleCommands.mode", "configured_pair"));
    }

    /**
     * Also turns couple commands on, copies the settings into privateCommands and saves to disk,
     * so the change survives a restart.
     */
    public void setCoupleCommandMode(CoupleCommandMode mode) {
        getConfig().set("coupleCommands.enabled", true);
        getConfig().set("coupleCommands.mode", mode.configValue());
        syncLegacyPrivateCommands();
        saveConfig();
    }

    public boolean isHugRegenerationEnabled() {
        return getConfig().getBoolean("hug.regenerationEnabled", true);
    }

    public MarriageManager getMarriageManager() {
        return marriageManager;
    }

    /**
     * The isPluginEnabled check runs before HugPlaceholder is created. LinkageError is caught
     * along with runtime exceptions, so a class-loading failure only logs a warning, with the
     * details at FINE level.
     */
    private void registerPlaceholderExpansion() {
        if (!getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("PlaceholderAPI is not installed or not enabled; %hug_heart% is unavailable.");
            return;
        }

        try {
            HugPlaceholder expansion = new HugPlaceholder(this);
            boolean registered = expansion.register();
            if (registered) {
                getLogger().info("PlaceholderAPI expansion registered successfully: %hug_heart%.");
            } else {
                getLogger().warning("Could not register PlaceholderAPI expansion 'hug'; %hug_heart% is unavailable.");
            }
        } catch (LinkageError | RuntimeException ex) {
            getLogger().warning("Could not initialize PlaceholderAPI support; %hug_heart% is unavailable.");
            getLogger().log(Level.FINE, "PlaceholderAPI registration failure", ex);
        }
    }

    /**
     * Unlike the search in HugCommand, this uses <=, so a candidate exactly at maxDistance counts,
     * and on equal distances the last one found wins. For example, with maxDistance 5 the squared
     * limit is 25: a player at 5 blocks (25) qualifies, and one at 5.1 blocks (26.01) is skipped.
     */
    public Player findNearestPlayer(Player player, double maxDistance) {
        Player nearest = null;
        double maxDistanceSquared = maxDistance * maxDistance;
        double nearestDistanceSquared = maxDistanceSquared;

        for (Player candidate : getServer().getOnlinePlayers()) {
            if (candidate.equals(player)) {
                continue;
            }
            if (!candidate.getWorld().equals(player.getWorld())) {
                continue;
            }
            double distanceSquared = player.getLocation().distanceSquared(candidate.getLocation());
            if (distanceSquared > maxDistanceSquared) {
                continue;
            }
            if (distanceSquared <= nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearest = candidate;
            }
        }

        return nearest;
    }

    // Migrates legacy "privateCommands" settings into "coupleCommands" and keeps both sections in sync.
    private void normalizeCoupleCommandConfig() {
        // Each coupleCommands value falls back to its privateCommands counterpart. Names are
        // trimmed, and the mode is rewritten in its canonical lower-case form, so " Everyone "
        // becomes "everyone".
        boolean enabled = getConfig().contains("coupleCommands.enabled")
                ? getConfig().getBoolean("coupleCommands.enabled", true)
                : getConfig().getBoolean("privateCommands.enabled", true);
        String playerOne = normalizePlayerName(getConfig()
                .getString("coupleCommands.playerOne", getConfig().getString("privateCommands.playerOne", "")));
        String playerTwo = normalizePlayerName(getConfig()
                .getString("coupleCommands.playerTwo", getConfig().getString("privateCommands.playerTwo", "")));
        CoupleCommandMode mode = CoupleCommandMode.fromConfigValue(
                getConfig().getString("coupleCommands.mode", "configured_pair"));

        getConfig().set("coupleCommands.enabled", enabled);
        getConfig().set("coupleCommands.mode", mode.configValue());
        getConfig().set("coupleCommands.playerOne", playerOne);
        getConfig().set("coupleCommands.playerTwo", playerTwo);
        syncLegacyPrivateCommands();
        saveConfig();
    }

    /**
     * Reads through the fallback getters, so privateCommands receives whatever the
     * coupleCommands-first lookup resolves to. Saving is left to the callers.
     */
    private void syncLegacyPrivateCommands() {
        getConfig().set("privateCommands.enabled", areCoupleCommandsEnabled());
        getConfig().set("privateCommands.playerOne", getPrivateCommandPlayerOne());
        getConfig().set("privateCommands.playerTwo", getPrivateCommandPlayerTwo());
    }

    /**
     * Turns null into an empty string so callers can compare names without null checks.
     */
    private String normalizePlayerName(String playerName) {
        return playerName == null ? "" : playerName.trim();
    }

    /**
     * Each constant's configValue is the string stored under coupleCommands.mode.
     */
    public enum CoupleCommandMode {
        CONFIGURED_PAIR("configured_pair"),
        MARRIED_ONLY("married_only"),
        EVERYONE("everyone");

        private final String configValue;

        CoupleCommandMode(String configValue) {
            this.configValue = configValue;
        }

        public String configValue() {
            return configValue;
        }

        /**
         * Trims the input and ignores case when matching. Null or any unrecognized string gives
         * CONFIGURED_PAIR instead of an error.
         */
        public static CoupleCommandMode fromConfigValue(String value) {
            if (value == null) {
                return CONFIGURED_PAIR;
            }
            for (CoupleCommandMode mode : values()) {
                if (mode.configValue.equalsIgnoreCase(value.trim())) {
                    return mode;
                }
            }
            return CONFIGURED_PAIR;
        }
    }
}
