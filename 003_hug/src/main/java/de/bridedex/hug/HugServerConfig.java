/*
 * Holds the server settings: whether hug regeneration is on, and a switchable pair of player names
 * for private commands. Names are trimmed on load and compared without regard to case, so asking
 * about either configured player resolves to the other one.
 */
package de.bridedex.hug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Loading writes a readable file back. A missing file is therefore created with defaults, and
 * sections that are missing or null are filled in on disk.
 */
public class HugServerConfig {
    private final Path path;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts as defaults so the object is usable even when load() never assigns a parsed result.
     */
    private ConfigData data = new ConfigData();

    public HugServerConfig(final Path path) {
        this.path = path;
        load();
    }

    public boolean isConfiguredPrivatePlayer(final String playerName) {
        if (!data.privateCommands.enabled) {
            return false;
        }

        String normalized = normalizeName(playerName);
        // An unset slot is stored as an empty string, so without this check a blank name would
        // match it.
        if (normalized.isEmpty()) {
            return false;
        }

        // Example: with playerOne stored as "Alex", a call with " alex " trims to "alex" and
        // matches.
        return normalized.equalsIgnoreCase(data.privateCommands.playerOne)
                || normalized.equalsIgnoreCase(data.privateCommands.playerTwo);
    }

    /**
     * Returns the other configured name as stored, which is empty when that slot is unset. It
     * returns null when the feature is off, the name is blank, or the name matches neither slot.
     * If both slots hold the same name, playerTwo is returned.
     */
    public String getPartnerName(final String playerName) {
        if (!data.privateCommands.enabled) {
            return null;
        }

        String normalized = normalizeName(playerName);
        if (normalized.isEmpty()) {
            return null;
        }

        if (normalized.equalsIgnoreCase(data.privateCommands.playerOne)) {
            return data.privateCommands.playerTwo;
        }
        if (normalized.equalsIgnoreCase(data.privateCommands.playerTwo)) {
            return data.privateCommands.playerOne;
        }
        return null;
    }

    /**
     * After a read the data is normalized and saved. A malformed file is left on disk as it is,
     * and the defaults are used until it can be read.
     */
    private void load() {
        if (!Files.exists(path)) {
            normalize();
            save();
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            ConfigData loaded = gson.fromJson(reader, ConfigData.class);
            if (loaded != null) {
                this.data = loaded;
            }
        } catch (IOException | JsonSyntaxException ex) {
            HugMod.LOGGER.error("Could not load hug server configuration, using defaults", ex);
            data = new ConfigData();
            normalize();
            return;
        }

        normalize();
        save();
    }

    private void save() {
        try {
            Files.createDirectories(path.getParent());

            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                gson.toJson(data, writer);
            }
        } catch (IOException ex) {
            HugMod.LOGGER.error("Could not save hug server configuration", ex);
        }
    }

    /**
     * Gson yields null for a section written as null, so such sections get defaults here; names
     * are trimmed, and a null name becomes an empty string.
     */
    private void normalize() {
        if (data.privateCommands == null) {
            data.privateCommands = new PrivateCommands();
        }
        if (data.hug == null) {
            data.hug = new HugSettings();
        }
        data.privateCommands.playerOne = normalizeName(data.privateCommands.playerOne);
        data.privateCommands.playerTwo = normalizeName(data.privateCommands.playerTwo);
    }

    public boolean isHugRegenerationEnabled() {
        // Never null here, because every path through load() ends in normalize().
        return data.hug.regenerationEnabled;
    }

    private String normalizeName(final String value) {
        return value == null ? "" : value.trim();
    }

    public static class ConfigData {
        public HugSettings hug = new HugSettings();
        public PrivateCommands privateCommands = new PrivateCommands();
    }

    public static class HugSettings {
        public boolean regenerationEnabled = true;
    }

    /**
     * Enabled by default but with both names empty, so no player matches until the file names
     * them.
     */
    public static class PrivateCommands {
        public boolean enabled = true;
        public String playerOne = "";
        public String playerTwo = "";
    }
}
