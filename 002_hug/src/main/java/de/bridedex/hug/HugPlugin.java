/*
 * Starts the plugin. It makes sure the data folder and config.yml exist, loads and normalizes the
 * couple-command settings, creates the MarriageManager and hooks PlaceholderAPI when present. It
 * then registers /hug and /marry, which are both required, then the chat and damage listeners, and
 * then the optional /kiss and /cuddle. The couple settings live under "coupleCommands", with the
 * older "privateCommands" section read as a fallback and rewritten to match whenever the settings
 * are normalized or the mode changes. Commands ask this class for the enabled flag, the mode, the
 * configured pair and a nearest-player search.
 */
package de.bridedex.hug;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Haupt-Plugin-Klasse für HugPlugin.
 * Initialisiert die Befehle, Listener und Mechaniken.
 * Optional braucht PlaceholderAPI für die %hug_heart% Platzhalter.
 */
public class HugPlugin extends JavaPlugin {

    /**
     * Set in onEnable before any command or listener that receives it is created; it stays null if
     * startup fails earlier, which onDisable checks.
     */
    private MarriageManager marriageManager;             // Verwaltet die Ehen der Spieler

    @Override
    public void onEnable() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();                   // Erstellt den Plugin-Ordner, falls nicht vorhanden
            }

            try {
                // A missing file gets the bundled defaults; an existing one is read again from
                // disk.
                if (!new File(getDataFolder(), "config.yml").exists()) {
                    saveDefaultConfig();                    // Standard-Konfiguration speichern, falls nicht vorhanden
                } else {
                    reloadConfig();                         // Lade die vorhandene Konfiguration neu
                }
                // Runs after loading and before any command object exists, so every later read of
                // the couple settings sees normalized keys.
                normalizeCoupleCommandConfig();
                getLogger().info("Configuration loaded.");
            } catch (Exception configException) {
                // If loading fails, defaults are copied into the in-memory config and saved before
                // normalizing, so the later steps still have values to read.
                getLogger().warning("Could not load the default configuration, creating a new one.");
                getConfig().options().copyDefaults(true);
                saveConfig();
                normalizeCoupleCommandConfig();
            }

            marriageManager = new MarriageManager(this);
            getLogger().info("MarriageManager initialized.");
            registerPlaceholderExpansion();

            // Initialisiert /hug
            if (getCommand("hug") == null) {
                // A missing /hug or /marry entry disables the plugin and stops registration,
                // whereas a missing /kiss or /cuddle below only logs a warning.
                getLogger().severe("The /hug command could not be found in plugin.yml.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // One instance serves as both executor and tab completer.
            HugCommand hugCommand = new HugCommand(this);
            getCommand("hug").setExecutor(hugCommand);
            getCommand("hug").setTabCompleter(hugCommand);
            getLogger().info("/hug command registered.");

            // Initialisiert /marry
            if (getCommand("marry") == null) {
                getLogger().severe("The /marry command could not be found in plugin.yml.");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            MarryCommand marryCommand = new MarryCommand(this, marriageManager);
            getCommand("marry").setExecutor(marryCommand);
            getCommand("marry").setTabCompleter(marryCommand);
            getLogger().info("/marry command registered.");

            // Initialisiert ChatListener für Nachrichten von Verheirateten Spielern
            getServer().getPluginManager().registerEvents(new ChatListener(marriageManager), this);
            getLogger().info("ChatListener registered.");
            getServer().getPluginManager().registerEvents(new DamageListener(marriageManager), this);
            getLogger().info("DamageListener registered.");

            // Initialisiert /kiss
            if (getCommand("kiss") == null) {
                getLogger().warning("The /kiss command could not be found in plugin.yml.");
            } else {
                getCommand("kiss").setExecutor(new KissCommand(this));
                getLogger().info("/kiss command registered.");
            }

            // Initialisiert /cuddle
            if (getCommand("cuddle") == null) {
                getLogger().warning("The /cuddle command could not be found in plugin.yml.");
            } else {
                getCommand("cuddle").setExecutor(new CuddleCommand(this));
                getLogger().info("/cuddle command registered.");
            }

            getLogger().info("HugPlugin loaded successfully. <3");
        } catch (Exception e) {
            // Any exception during startup disables the plugin.
            getLogger().severe("An error occurred while loading the plugin.");
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        if (marriageManager != null) {
            // Null when startup failed before the manager was created.
            marriageManager.shutdown();
        }
        getLogger().info("HugPlugin disabled.");
    }

    /**
     * True only when couple commands are enabled and the trimmed name matches either configured
     * player, ignoring case; a null or blank name gives false, and an unset slot matches no real
     * name.
     */
    public boolean isPrivateCommandPlayer(final String playerName) {
        if (!areCoupleCommandsEnabled()) {
            return false;
        }

        final String normalizedName = normalizePlayerName(playerName);
        if (normalizedName.isEmpty()) {
            return false;
        }

        return normalizedName.equalsIgnoreCase(getPrivateCommandPlayerOne())
                || normalizedName.equalsIgnoreCase(getPrivateCommandPlayerTwo());
    }

    /**
     * Maps one configured player to the other: with players "A" and "B", "a" returns "B" and "b"
     * returns "A". Any other name, a blank name or disabled commands give null, and the result is
     * empty when the other slot is unset.
     */
    public String getPrivateCommandPartner(final String playerName) {
        if (!areCoupleCommandsEnabled()) {
            return null;
        }

        final String normalizedName = normalizePlayerName(playerName);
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

    private String getPrivateCommandPlayerOne() {
        // A null or blank coupleCommands value falls back to the legacy privateCommands key and
        // then to an empty string; the result is trimmed.
        String configured = getConfig().getString("coupleCommands.playerOne");
        if (configured == null || configured.isBlank()) {
            configured = getConfig().getString("privateCommands.playerOne", "");
        }
        return normalizePlayerName(configured);
    }

    private String getPrivateCommandPlayerTwo() {
        String configured = getConfig().getString("coupleCommands.playerTwo");
        if (configured == null || configured.isBlank()) {
            configured = getConfig().getString("privateCommands.playerTwo", "");
        }
        return normalizePlayerName(configured);
    }

    public boolean areCoupleCommandsEnabled() {
        // The coupleCommands flag decides only when present; otherwise the legacy flag decides,
        // and both default to true.
        if (getConfig().contains("coupleCommands.enabled")) {
            return getConfig().getBoolean("coupleCommands.enabled", true);
        }
        return getConfig().getBoolean("privateCommands.enabled", true);
    }

    public CoupleCommandMode getCoupleCommandMode() {
        // A missing or unknown mode value resolves to CONFIGURED_PAIR through fromConfigValue.
        return CoupleCommandMode.fromConfigValue(getConfig().getString("coupleCommands.mode", CoupleCommandMode.CONFIGURED_PAIR.configValue()));
    }

    public void setCoupleCommandMode(final CoupleCommandMode mode) {
        // Choosing a mode also turns couple commands on, copies the settings into the legacy
        // section and writes the file.
        getConfig().set("coupleCommands.enabled", true);
        getConfig().set("coupleCommands.mode", mode.configValue());
        syncLegacyPrivateCommands();
        saveConfig();
    }

    public boolean isHugRegenerationEnabled() {
        // Defaults to true when the key is missing, and is read again on each hug.
        return getConfig().getBoolean("hug.regenerationEnabled", true);
    }

    public MarriageManager getMarriageManager() {
        return marriageManager;
    }

    private void registerPlaceholderExpansion() {
        // Checked first, so the expansion class, which builds on PlaceholderAPI types, is used
        // only when that plugin is enabled.
        if (!getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("PlaceholderAPI is not installed or not enabled; %hug_heart% is unavailable.");
            return;
        }

        try {
            final HugPlaceholder placeholderExpansion = new HugPlaceholder(this);
            final boolean registered = placeholderExpansion.register();
            if (registered) {
                getLogger().info("PlaceholderAPI expansion registered successfully: %hug_heart%.");
            } else {
                getLogger().warning("Could not register PlaceholderAPI expansion 'hug'; %hug_heart% is unavailable.");
            }
        } catch (final LinkageError | RuntimeException exception) {
            getLogger().warning("Could not initialize PlaceholderAPI support; %hug_heart% is unavailable.");
            getLogger().log(Level.FINE, "PlaceholderAPI registration failure", exception);
        }
    }

    public Player findNearestPlayer(Player source, double maxDistance) {
        Player nearest = null;
        // The search starts at the squared range, and because of <= a player exactly at
        // maxDistance qualifies, and on equal distances the later candidate wins. With maxDistance
        // 5, a player 5 blocks away (25) is accepted and one at 5.1 blocks (26.01) is not.
        double nearestDistanceSquared = maxDistance * maxDistance;

        for (Player candidate : getServer().getOnlinePlayers()) {
            // Skipping other worlds also keeps distanceSquared from throwing for mismatched
            // worlds.
            if (candidate.equals(source) || !candidate.getWorld().equals(source.getWorld())) {
                continue;
            }

            final double distanceSquared = source.getLocation().distanceSquared(candidate.getLocation());
            if (distanceSquared <= nearestDistanceSquared) {
                nearest = candidate;
                nearestDistanceSquared = distanceSquared;
            }
        }

        return nearest;
    }

    private void normalizeCoupleCommandConfig() {
        // Each setting is read from coupleCommands first, with privateCommands as the fallback,
        // and then written back under coupleCommands, so all four keys exist there after startup.
        final boolean enabled = getConfig().contains("coupleCommands.enabled")
                ? getConfig().getBoolean("coupleCommands.enabled", true)
                : getConfig().getBoolean("privateCommands.enabled", true);
        final String playerOne = normalizePlayerName(getConfig().getString(
                "coupleCommands.playerOne",
                getConfig().getString("privateCommands.playerOne", "")));
        final String playerTwo = normalizePlayerName(getConfig().getString(
                "coupleCommands.playerTwo",
                getConfig().getString("privateCommands.playerTwo", "")));
        // An unrecognized mode string is rewritten here as configured_pair.
        final CoupleCommandMode mode = CoupleCommandMode.fromConfigValue(getConfig().getString(
                "coupleCommands.mode",
                CoupleCommandMode.CONFIGURED_PAIR.configValue()));

        getConfig().set("coupleCommands.enabled", enabled);
        getConfig().set("coupleCommands.mode", mode.configValue());
        getConfig().set("coupleCommands.playerOne", playerOne);
        getConfig().set("coupleCommands.playerTwo", playerTwo);
        syncLegacyPrivateCommands();
        saveConfig();
    }

    private void syncLegacyPrivateCommands() {
        // Must run after the coupleCommands keys are set, because each getter here reads those
        // keys first.
        getConfig().set("privateCommands.enabled", areCoupleCommandsEnabled());
        getConfig().set("privateCommands.playerOne", getPrivateCommandPlayerOne());
        getConfig().set("privateCommands.playerTwo", getPrivateCommandPlayerTwo());
    }

    private String normalizePlayerName(final String value) {
        // Null becomes an empty string, so callers can test isEmpty instead of checking for null.
        return value == null ? "" : value.trim();
    }

    /**
     * Selects how /kiss finds its partner; configValue is the lower-case text stored in
     * config.yml.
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
         * Matching trims the value and ignores case, so " Everyone " selects EVERYONE; null or
         * unknown text gives CONFIGURED_PAIR.
         */
        public static CoupleCommandMode fromConfigValue(final String value) {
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
