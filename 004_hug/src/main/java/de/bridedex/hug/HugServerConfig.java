/*
 * Holds server settings read from a JSON file: whether hugs regenerate health, and who may use
 * couple commands under one of three modes. Loading parses the file and then normalizes it.
 * Normalizing fills in missing sections, copies a pair over from the older privateCommands
 * section, trims names, turns the mode into its canonical form, and mirrors coupleCommands back
 * into privateCommands so both sections match on disk. Name lookups compare trimmed names
 * case-insensitively with playerOne and playerTwo and return nothing while the feature is
 * disabled. setCoupleCommandMode is the only public method that changes settings, and it writes
 * the file at once.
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
 * Server settings file. Loading rewrites it when readable, so missing keys appear with defaults and
 * values in normalized form.
 */
public class HugServerConfig {
    private final Path path;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private ConfigData data = new ConfigData();

    public HugServerConfig(Path path) {
        this.path = path;
        load();
    }

    /**
     * Empty names never match, which matters because unset pair slots are stored as "". For
     * example, with playerOne set to PlayerA, the input " playera " is trimmed and matches.
     */
    public boolean isConfiguredPrivatePlayer(String playerName) {
        if (!data.coupleCommands.enabled) {
            return false;
        }

        String normalized = normalizeName(playerName);
        if (normalized.isEmpty()) {
            return false;
        }

        return normalized.equalsIgnoreCase(data.coupleCommands.playerOne)
                || normalized.equalsIgnoreCase(data.coupleCommands.playerTwo);
    }

    /**
     * Returns the partner name as stored, in its stored casing. For example, with the pair PlayerA
     * and PlayerB, the input "playerb" gives "PlayerA".
     */
    public String getPartnerName(String playerName) {
        if (!data.coupleCommands.enabled) {
            return null;
        }

        String normalized = normalizeName(playerName);
        if (normalized.isEmpty()) {
            return null;
        }

        if (normalized.equalsIgnoreCase(data.coupleCommands.playerOne)) {
            return data.coupleCommands.playerTwo;
        }

        if (normalized.equalsIgnoreCase(data.coupleCommands.playerTwo)) {
            return data.coupleCommands.playerOne;
        }

        return null;
    }

    public boolean areCoupleCommandsEnabled() {
        return data.coupleCommands.enabled;
    }

    public CoupleCommandMode getCoupleCommandMode() {
        // Stored values are already canonical after normalize, but unknown text would still fall
        // back to CONFIGURED_PAIR.
        return CoupleCommandMode.fromConfigValue(data.coupleCommands.mode);
    }

    public void setCoupleCommandMode(CoupleCommandMode mode) {
        // Choosing a mode also switches couple commands on, even if an admin had disabled them.
        data.coupleCommands.enabled = true;
        data.coupleCommands.mode = mode.configValue();
        // The legacy section is synced before saving so that both sections on disk agree.
        syncLegacyPrivateCommands();
        save();
    }

    private void load() {
        if (!Files.exists(path)) {
            // A missing file is created with defaults, giving the admin a template to edit.
            normalize();
            save();
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            ConfigData loaded = gson.fromJson(reader, ConfigData.class);
            if (loaded != null) {
                // An empty file makes Gson return null, which keeps the default ConfigData.
                data = loaded;
            }
        } catch (IOException | JsonSyntaxException e) {
            HugMod.LOGGER.error("Could not load hug server configuration, using defaults", e);
            // The unreadable file is left as it is, so the admin can mend it.
            data = new ConfigData();
            // The defaults live only in memory here, but a later setCoupleCommandMode still calls
            // save() and would overwrite the file.
            normalize();
            return;
        }

        // normalize must run before save so the rewritten file has no null sections.
        normalize();
        save();
    }

    private void save() {
        try {
            Files.createDirectories(path.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                gson.toJson(data, writer);
            }
        } catch (IOException e) {
            // Errors are only logged, so settings changed in memory stay in effect even when the
            // write fails.
            HugMod.LOGGER.error("Could not save hug server configuration", e);
        }
    }

    /**
     * The sections must exist before migration because the later steps dereference them. Migration
     * must run before syncLegacyPrivateCommands, which overwrites privateCommands with
     * coupleCommands and would otherwise erase a legacy pair before it is copied.
     */
    private void normalize() {
        if (data.hug == null) {
            data.hug = new HugSettings();
        }
        if (data.coupleCommands == null) {
            data.coupleCommands = new CoupleCommands();
        }
        if (data.privateCommands == null) {
            data.privateCommands = new PrivateCommands();
        }
        migrateLegacyPrivateCommands();

        data.coupleCommands.playerOne = normalizeName(data.coupleCommands.playerOne);
        data.coupleCommands.playerTwo = normalizeName(data.coupleCommands.playerTwo);
        // Rewrites the mode in canonical form; for example, " Everyone " becomes "everyone" and an
        // unknown "foo" becomes "configured_pair".
        data.coupleCommands.mode = getCoupleCommandMode().configValue();
        syncLegacyPrivateCommands();
    }

    public boolean isHugRegenerationEnabled() {
        // Relies on normalize having replaced a null hug section.
        return data.hug.regenerationEnabled;
    }

    private String normalizeName(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Field names are the JSON keys, so renaming one orphans the value already written under the
     * old key.
     */
    public static class ConfigData {
        public HugSettings hug = new HugSettings();
        public CoupleCommands coupleCommands = new CoupleCommands();
        public PrivateCommands privateCommands = new PrivateCommands();
    }

    public static class HugSettings {
        public boolean regenerationEnabled = true;
    }

    public static class CoupleCommands {
        /**
         * With the default empty pair, no one matches isConfiguredPrivatePlayer until names are
         * filled in.
         */
        public boolean enabled = true;
        public String mode = CoupleCommandMode.CONFIGURED_PAIR.configValue();
        public String playerOne = "";
        public String playerTwo = "";
    }

    public static class PrivateCommands {
        public boolean enabled = true;
        public String playerOne = "";
        public String playerTwo = "";
    }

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

        public static CoupleCommandMode fromConfigValue(String value) {
            if (value == null) {
                return CONFIGURED_PAIR;
            }

            for (CoupleCommandMode mode : values()) {
                // Matching trims the value and ignores case, so "MARRIED_ONLY " selects
                // MARRIED_ONLY.
                if (mode.configValue.equalsIgnoreCase(value.trim())) {
                    return mode;
                }
            }

            return CONFIGURED_PAIR;
        }
    }

    // Copies the pair from the older privateCommands section when coupleCommands has none
    private void migrateLegacyPrivateCommands() {
        // Both legacy names are copied only when both coupleCommands names are blank, even if one
        // legacy name is blank; a half-filled coupleCommands pair is never overwritten.
        boolean configuredPairMissing = isBlank(data.coupleCommands.playerOne) && isBlank(data.coupleCommands.playerTwo);
        if (configuredPairMissing
                && (!isBlank(data.privateCommands.playerOne) || !isBlank(data.privateCommands.playerTwo))) {
            data.coupleCommands.playerOne = data.privateCommands.playerOne;
            data.coupleCommands.playerTwo = data.privateCommands.playerTwo;
        }

        // A disabled legacy section turns couple commands off, but an enabled one never turns them
        // back on.
        if (!data.privateCommands.enabled) {
            data.coupleCommands.enabled = false;
        }
    }

    private void syncLegacyPrivateCommands() {
        // Makes privateCommands a full mirror, so on the next load migration finds nothing new to
        // copy.
        data.privateCommands.enabled = data.coupleCommands.enabled;
        data.privateCommands.playerOne = data.coupleCommands.playerOne;
        data.privateCommands.playerTwo = data.coupleCommands.playerTwo;
    }

    private boolean isBlank(String value) {
        // A whitespace-only name counts as blank.
        return value == null || value.isBlank();
    }
}
