/*
 * Reads and writes marriage state through the plugin's shared configuration, fetched again on
 * every access through config(). Writes go through marry, divorce and setCoupleSetting, and each
 * ends with saveConfig. Reads map a player to a partner through the marriages section, then to the
 * couple's pair key, which every per-couple lookup uses. Colour handling is separate: COLOR_CODES
 * maps sixteen names to legacy code characters, and getColorCode turns a stored colour into a
 * section-sign prefix.
 */
package de.bridedex.hug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Keeps the marriages in config.yml beside hugStats. Each spouse maps to the other under
 * "marriages", and a self-marriage maps a UUID to itself. Per-couple settings live under one pair
 * key shared by both partners. Every change is saved at once.
 */
public class MarriageManager {
    /**
     * Used with String.matches, so the whole string must match: "#a1B2c3" passes, while "a1b2c3"
     * and "#abc" fail.
     */
    private static final String HEX_COLOR = "#[0-9A-Fa-f]{6}";
    /**
     * A LinkedHashMap keeps insertion order, so getSupportedColorNames lists the names in the
     * order of the names string.
     */
    private static final Map<String, Character> COLOR_CODES = new LinkedHashMap<>();

    static {
        // The i-th name gets the i-th character of codes, so both strings must keep the same count
        // and order; for example, "dark_red" is index 4 and gets '4'.
        String names = "black dark_blue dark_green dark_aqua dark_red dark_purple gold gray dark_gray blue green aqua red light_purple yellow white";
        String codes = "0123456789abcdef";
        String[] split = names.split(" ");
        for (int i = 0; i < split.length; i++) {
            COLOR_CODES.put(split[i], codes.charAt(i));
        }
    }

    private final HugPlugin plugin;

    public MarriageManager(HugPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Calling plugin.getConfig() each time means a configuration replaced by reloadConfig is used
     * on the next access.
     */
    private FileConfiguration config() {
        return plugin.getConfig();
    }

    public boolean marry(Player player1, Player player2) {
        UUID uuid1 = player1.getUniqueId();
        UUID uuid2 = player2.getUniqueId();
        // Marrying a player to themselves passes this check when they are unmarried, and the two
        // writes below then hit the same path, mapping the UUID to itself.
        if (isMarried(uuid1) || isMarried(uuid2)) {
            return false;
        }
        config().set("marriages." + uuid1, uuid2.toString());
        config().set("marriages." + uuid2, uuid1.toString());

        String key = getMarriageKey(uuid1, uuid2);
        // These initial values match the fallbacks that getHeartColor and getHeartSymbol return
        // when an entry is missing.
        config().set("heartColors." + key, "dark_red");
        config().set("heartSymbols." + key, "<3");
        config().set("marriageTimestamps." + key, System.currentTimeMillis());
        config().set("marriagePvP." + key, false);
        plugin.saveConfig();
        return true;
    }

    /**
     * Returns the former partner, or null if the player was not married.
     */
    public UUID divorce(Player player) {
        UUID playerUuid = player.getUniqueId();
        UUID partnerUuid = getPartner(playerUuid);
        if (partnerUuid == null) {
            return null;
        }
        // For a self-marriage both writes clear the same path; the pair key is built from the
        // UUIDs, so removing these entries first does not affect it.
        config().set("marriages." + playerUuid, null);
        config().set("marriages." + partnerUuid, null);

        String key = getMarriageKey(playerUuid, partnerUuid);
        for (String section : new String[] {"heartColors.", "heartSymbols.", "marriageTimestamps.", "marriagePvP."}) {
            config().set(section + key, null);
        }
        plugin.saveConfig();
        return partnerUuid;
    }

    public boolean isMarried(UUID uuid) {
        return getPartner(uuid) != null;
    }

    /**
     * Null when unmarried or when the stored partner is not a UUID.
     */
    public UUID getPartner(UUID playerUuid) {
        // The value is read as text, and an entry that is not a UUID is logged again on every
        // read.
        String partner = config().getString("marriages." + playerUuid);
        if (partner == null) {
            return null;
        }
        try {
            return UUID.fromString(partner);
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid UUID in marriages: " + partner);
            return null;
        }
    }

    /**
     * Both directions are required, so a one-sided entry does not count.
     */
    public boolean areMarried(UUID player1, UUID player2) {
        // If A maps to B but B maps to C, areMarried(A, B) is false; for a self-marriage,
        // areMarried(A, A) is true.
        return player2.equals(getPartner(player1)) && player1.equals(getPartner(player2));
    }

    public String getPartnerName(UUID playerUuid) {
        UUID partnerUuid = getPartner(playerUuid);
        return partnerUuid == null ? null : resolveName(partnerUuid);
    }

    /**
     * Tries the online player first, then a known offline player, and otherwise returns "Unknown".
     */
    public String resolveName(UUID uuid) {
        Player online = plugin.getServer().getPlayer(uuid);
        if (online != null) {
            return online.getName();
        }
        OfflinePlayer offline = plugin.getServer().getOfflinePlayer(uuid);
        if (offline != null && offline.hasPlayedBefore() && offline.getName() != null) {
            return offline.getName();
        }
        return "Unknown";
    }

    /**
     * Returns the first match, ignoring case. A player with no known name matches "Unknown".
     */
    public UUID findMarriedPlayerByName(String name) {
        for (MarriageRecord record : getAllMarriages()) {
            // resolveName never returns null, so equalsIgnoreCase is safe here; records are
            // checked in key order, player before partner.
            if (resolveName(record.playerUuid()).equalsIgnoreCase(name)) {
                return record.playerUuid();
            }
            if (resolveName(record.partnerUuid()).equalsIgnoreCase(name)) {
                return record.partnerUuid();
            }
        }
        return null;
    }

    public Long getMarriageTimestamp(UUID playerUuid) {
        String key = getMarriageKeyForPlayer(playerUuid);
        // The contains check lets a missing entry yield null rather than getLong's default value.
        if (key == null || !config().contains("marriageTimestamps." + key)) {
            return null;
        }
        return config().getLong("marriageTimestamps." + key);
    }

    public String getHeartColor(UUID playerUuid) {
        return getCoupleSetting("heartColors.", playerUuid, "dark_red");
    }

    public void setHeartColor(UUID playerUuid, String color) {
        setCoupleSetting("heartColors.", playerUuid, color);
    }

    public String getHeartSymbol(UUID playerUuid) {
        return getCoupleSetting("heartSymbols.", playerUuid, "<3");
    }

    public String toggleHeartSymbol(UUID playerUuid) {
        // Any stored value other than "<3", including a hand-edited one, switches back to "<3".
        String next = getHeartSymbol(playerUuid).equals("<3") ? "♥" : "<3";
        setCoupleSetting("heartSymbols.", playerUuid, next);
        return next;
    }

    public boolean isPvPEnabled(UUID playerUuid) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return false;
        }
        // A self-married player always reports PvP as on, whatever the stored flag; a couple with
        // no stored flag gets false.
        return playerUuid.equals(getPartner(playerUuid)) || config().getBoolean("marriagePvP." + key, false);
    }

    public void setPvPEnabled(UUID playerUuid, boolean enabled) {
        // Does nothing for an unmarried player, because setCoupleSetting finds no pair key.
        setCoupleSetting("marriagePvP.", playerUuid, enabled);
    }

    public String[] getSupportedColorNames() {
        return COLOR_CODES.keySet().toArray(new String[0]);
    }

    /**
     * A name from the 16 colours in any case, or "#" followed by six hex digits.
     */
    public boolean isValidColor(String color) {
        return color != null && (color.matches(HEX_COLOR) || COLOR_CODES.containsKey(color.toLowerCase()));
    }

    /**
     * The legacy formatting code: "§4" for dark_red, "§x§R§R§G§G§B§B" for a hex colour, and dark_red
     * for anything unknown.
     */
    public String getColorCode(String color) {
        if (color != null && color.matches(HEX_COLOR)) {
            StringBuilder code = new StringBuilder("§x");
            // Example: "#FF8800" becomes "§x§f§f§8§8§0§0", with each digit lower-cased and
            // preceded by its own section sign.
            for (char digit : color.substring(1).toLowerCase().toCharArray()) {
                code.append('§').append(digit);
            }
            return code.toString();
        }
        // Null or unknown names fall back to dark_red's code, so "pink" gives "§4".
        Character code = color == null ? null : COLOR_CODES.get(color.toLowerCase());
        return "§" + (code != null ? code : COLOR_CODES.get("dark_red"));
    }

    /**
     * One record per couple, because the pair key skips the mirrored entry. Self-marriages are
     * listed with PvP on.
     */
    public List<MarriageRecord> getAllMarriages() {
        List<MarriageRecord> records = new ArrayList<>();
        ConfigurationSection marriages = config().getConfigurationSection("marriages");
        if (marriages == null) {
            return records;
        }
        // Holds pair keys already recorded: A→B and B→A both produce the same key, so add returns
        // false for the second spouse and the couple is listed once.
        Set<String> seen = new HashSet<>();
        for (String playerKey : marriages.getKeys(false)) {
            UUID playerUuid;
            try {
                // Keys that are not UUIDs are logged and skipped, not thrown.
                playerUuid = UUID.fromString(playerKey);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Invalid UUID in marriages: " + playerKey);
                continue;
            }
            // A one-sided entry still yields a record, because only the visited key's own partner
            // is looked up.
            UUID partnerUuid = getPartner(playerUuid);
            if (partnerUuid == null || !seen.add(getMarriageKey(playerUuid, partnerUuid))) {
                continue;
            }
            // since is null for a couple with no stored timestamp.
            records.add(new MarriageRecord(playerUuid, partnerUuid, getMarriageTimestamp(playerUuid), isPvPEnabled(playerUuid)));
        }
        return records;
    }

    public void shutdown() {
        plugin.saveConfig();
    }

    private String getCoupleSetting(String section, UUID playerUuid, String defaultValue) {
        String key = getMarriageKeyForPlayer(playerUuid);
        // Unmarried players get the default without any lookup; married players get the default
        // when their couple has no entry.
        return key == null ? defaultValue : config().getString(section + key, defaultValue);
    }

    /**
     * Takes Object so the same path serves string settings and the boolean PvP flag.
     */
    private void setCoupleSetting(String section, UUID playerUuid, Object value) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return;
        }
        config().set(section + key, value);
        plugin.saveConfig();
    }

    private String getMarriageKeyForPlayer(UUID playerUuid) {
        UUID partner = getPartner(playerUuid);
        return partner == null ? null : getMarriageKey(playerUuid, partner);
    }

    /**
     * Gives the same key from either side: the smaller UUID first, or "<uuid>_self" for a
     * self-marriage.
     */
    private String getMarriageKey(UUID uuid1, UUID uuid2) {
        if (uuid1.equals(uuid2)) {
            return uuid1 + "_self";
        }
        // UUID.compareTo orders by the signed 64-bit halves, not by string form, but the ordering
        // is the same whichever UUID comes first, so both partners get the same key.
        return uuid1.compareTo(uuid2) < 0 ? uuid1 + "_" + uuid2 : uuid2 + "_" + uuid1;
    }

    public record MarriageRecord(UUID playerUuid, UUID partnerUuid, Long since, boolean pvpEnabled) {
    }
}
