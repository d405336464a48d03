/*
 * Keeps marriages and their per-couple settings in the HugDataStore maps and saves the file after
 * every change. The marriages map has one entry per partner pointing at the other, or a single
 * entry pointing at itself for a self-marriage. Color, symbol, timestamp and PvP values are stored
 * once per couple under a key that does not depend on which partner asks. Stored UUID strings are
 * parsed on read, and a malformed one is logged and then dropped or skipped. Heart colors are
 * either names from a fixed table or #RRGGBB hex strings.
 */
package de.bridedex.hug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.server.MinecraftServer;

public class MarriageManager {
    /**
     * Lowercase color names mapped to class_124 constants; lookups lowercase the input first, so
     * "Gold" and "gold" both match.
     */
    private static final Map<String, class_124> COLOR_MAP = new HashMap<>();

    static {
        COLOR_MAP.put("black", class_124.field_1074);
        COLOR_MAP.put("dark_blue", class_124.field_1058);
        COLOR_MAP.put("dark_green", class_124.field_1077);
        COLOR_MAP.put("dark_aqua", class_124.field_1062);
        COLOR_MAP.put("dark_red", class_124.field_1079);
        COLOR_MAP.put("dark_purple", class_124.field_1064);
        COLOR_MAP.put("gold", class_124.field_1065);
        COLOR_MAP.put("gray", class_124.field_1080);
        COLOR_MAP.put("dark_gray", class_124.field_1063);
        COLOR_MAP.put("blue", class_124.field_1078);
        COLOR_MAP.put("green", class_124.field_1060);
        COLOR_MAP.put("aqua", class_124.field_1075);
        COLOR_MAP.put("red", class_124.field_1061);
        COLOR_MAP.put("light_purple", class_124.field_1076);
        COLOR_MAP.put("yellow", class_124.field_1054);
        COLOR_MAP.put("white", class_124.field_1068);
    }

    private final HugDataStore store;

    public MarriageManager(final HugDataStore store) {
        this.store = store;
    }

    /**
     * Refuses, without saving, when either player already has a marriages entry, and passing the
     * same UUID twice creates a self-marriage stored as a single entry. Settings use putIfAbsent,
     * so values already present under the same key are kept rather than reset.
     */
    public boolean marry(final class_3222 player1, final class_3222 player2) {
        UUID uuid1 = player1.method_5667();
        UUID uuid2 = player2.method_5667();

        if (uuid1.equals(uuid2)) {
            if (isMarried(uuid1)) {
                return false;
            }
            store.data().marriages.put(uuid1.toString(), uuid1.toString());
        } else {
            if (isMarried(uuid1) || isMarried(uuid2)) {
                return false;
            }
            store.data().marriages.put(uuid1.toString(), uuid2.toString());
            store.data().marriages.put(uuid2.toString(), uuid1.toString());
        }

        String key = getMarriageKey(uuid1, uuid2);
        store.data().heartColors.putIfAbsent(key, "dark_red");
        store.data().heartSymbols.putIfAbsent(key, "<3");
        store.data().marriageTimestamps.putIfAbsent(key, System.currentTimeMillis());
        store.data().marriagePvP.putIfAbsent(key, Boolean.FALSE);
        store.save();
        return true;
    }

    /**
     * Returns the former partner, or null when the player had no entry or the stored partner
     * string is not a UUID; in the latter case only the player's own entry is removed. Otherwise
     * both entries and all four per-couple settings are deleted before one save.
     */
    public UUID divorce(final UUID playerUuid) {
        String partnerString = store.data().marriages.remove(playerUuid.toString());
        if (partnerString == null) {
            return null;
        }

        UUID partnerUuid = parseUuid(partnerString, "marriages");
        if (partnerUuid == null) {
            store.save();
            return null;
        }

        // A self-marriage has only the one entry, which was already removed above.
        if (!playerUuid.equals(partnerUuid)) {
            store.data().marriages.remove(partnerString);
        }

        String key = getMarriageKey(playerUuid, partnerUuid);
        store.data().heartColors.remove(key);
        store.data().heartSymbols.remove(key);
        store.data().marriageTimestamps.remove(key);
        store.data().marriagePvP.remove(key);
        store.save();
        return partnerUuid;
    }

    public boolean isMarried(final UUID uuid) {
        return store.data().marriages.containsKey(uuid.toString());
    }

    /**
     * Reading can write: an entry whose value does not parse is removed and saved, and null is
     * returned as if the player were unmarried.
     */
    public UUID getPartner(final UUID playerUuid) {
        String partner = store.data().marriages.get(playerUuid.toString());
        if (partner == null) {
            return null;
        }

        UUID partnerUuid = parseUuid(partner, "marriages");
        if (partnerUuid == null) {
            store.data().marriages.remove(playerUuid.toString());
            store.save();
        }
        return partnerUuid;
    }

    /**
     * Both directions must agree: with entries A->B and B->C, areMarried(A, B) is false because B
     * does not point back to A.
     */
    public boolean areMarried(final UUID player1, final UUID player2) {
        UUID partner1 = getPartner(player1);
        UUID partner2 = getPartner(player2);
        return partner1 != null && partner1.equals(player2) && partner2 != null && partner2.equals(player1);
    }

    /**
     * Null when the player is unmarried or no timestamp is stored for the couple; values come from
     * System.currentTimeMillis().
     */
    public Long getMarriageTimestamp(final UUID playerUuid) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return null;
        }
        return store.data().marriageTimestamps.get(key);
    }

    public String getHeartColor(final UUID playerUuid) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return "dark_red";
        }
        return store.data().heartColors.getOrDefault(key, "dark_red");
    }

    /**
     * Stores the string unchecked and does nothing for an unmarried player; resolveColor later
     * falls back to the default for any value it cannot map.
     */
    public void setHeartColor(final UUID playerUuid, final String color) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return;
        }
        store.data().heartColors.put(key, color);
        store.save();
    }

    public String getHeartSymbol(final UUID playerUuid) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return "<3";
        }
        return store.data().heartSymbols.getOrDefault(key, "<3");
    }

    public String toggleHeartSymbol(final UUID playerUuid) {
        String current = getHeartSymbol(playerUuid);
        // Only an exact "<3" becomes "♥", and any other symbol, custom ones included, goes back to
        // "<3".
        String next = current.equals("<3") ? "♥" : "<3";
        setHeartSymbol(playerUuid, next);
        return next;
    }

    public void setHeartSymbol(final UUID playerUuid, final String symbol) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return;
        }
        store.data().heartSymbols.put(key, symbol);
        store.save();
    }

    /**
     * Self-married players always count as PvP-enabled; for couples the stored flag decides, and
     * it defaults to false when missing.
     */
    public boolean isPvPEnabled(final UUID playerUuid) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return false;
        }

        UUID partner = getPartner(playerUuid);
        if (partner != null && partner.equals(playerUuid)) {
            return true;
        }

        return store.data().marriagePvP.getOrDefault(key, false);
    }

    public void setPvPEnabled(final UUID playerUuid, final boolean enabled) {
        String key = getMarriageKeyForPlayer(playerUuid);
        if (key == null) {
            return;
        }
        store.data().marriagePvP.put(key, enabled);
        store.save();
    }

    /**
     * Names come out in HashMap iteration order, which is unspecified.
     */
    public String[] getSupportedColorNames() {
        return COLOR_MAP.keySet().toArray(new String[0]);
    }

    /**
     * A string starting with "#" is treated as hex only at length 7 with six hex digits: "#FF00aa"
     * passes, "#GG0000" fails the pattern, and "#FFF" falls through to the name lookup and fails
     * there.
     */
    public boolean isValidColor(final String color) {
        if (color == null) {
            return false;
        }
        if (color.startsWith("#") && color.length() == 7) {
            return color.substring(1).matches("[0-9A-Fa-f]{6}");
        }
        return COLOR_MAP.containsKey(color.toLowerCase());
    }

    /**
     * Any null, unknown or unparseable value falls back to the same constant that the "dark_red"
     * entry uses.
     */
    public class_5251 resolveColor(final String color) {
        if (color == null) {
            return class_5251.method_27718(class_124.field_1079);
        }

        if (color.startsWith("#") && color.length() == 7) {
            // method_27719 parses the hex string, and an empty result() means parsing failed, so
            // the fallback is used.
            return class_5251.method_27719(color).result().orElse(class_5251.method_27718(class_124.field_1079));
        }

        class_124 formatting = COLOR_MAP.get(color.toLowerCase());
        return class_5251.method_27718(formatting != null ? formatting : class_124.field_1079);
    }

    public class_2561 heartPrefix(final UUID playerUuid) {
        class_5251 color = resolveColor(getHeartColor(playerUuid));
        // Colors only the symbol text; HugChatHandler adds the space and the name after it.
        return class_2561.method_43470(getHeartSymbol(playerUuid)).method_10862(class_2583.field_24360.method_27703(color));
    }

    public String getPartnerName(final MinecraftServer server, final UUID playerUuid) {
        UUID partnerUuid = getPartner(playerUuid);
        if (partnerUuid == null) {
            return null;
        }
        return resolveName(server, partnerUuid);
    }

    /**
     * Returns one record per couple. Entries A->B and B->A both give the key for A and B, so the
     * second is skipped, and which UUID lands in playerUuid follows HashMap order. Malformed
     * entries are skipped here but, unlike in getPartner, not removed.
     */
    public List<MarriageRecord> getAllMarriages() {
        List<MarriageRecord> records = new ArrayList<>();
        Set<String> seen = new HashSet<>();

        for (Map.Entry<String, String> entry : store.data().marriages.entrySet()) {
            UUID playerUuid = parseUuid(entry.getKey(), "marriages");
            UUID partnerUuid = parseUuid(entry.getValue(), "marriages");
            if (playerUuid == null || partnerUuid == null) {
                continue;
            }

            String key = getMarriageKey(playerUuid, partnerUuid);
            if (!seen.add(key)) {
                continue;
            }

            records.add(new MarriageRecord(
                    playerUuid,
                    partnerUuid,
                    store.data().marriageTimestamps.get(key),
                    partnerUuid.equals(playerUuid) || store.data().marriagePvP.getOrDefault(key, false)
            ));
        }

        return records;
    }

    /**
     * Compares names without regard to case and returns the first match; each record costs up to
     * two resolveName calls.
     */
    public UUID findMarriedPlayerByName(final MinecraftServer server, final String name) {
        for (MarriageRecord record : getAllMarriages()) {
            if (resolveName(server, record.playerUuid()).equalsIgnoreCase(name)) {
                return record.playerUuid();
            }
            if (resolveName(server, record.partnerUuid()).equalsIgnoreCase(name)) {
                return record.partnerUuid();
            }
        }

        return null;
    }

    /**
     * Stores the player's name under their UUID, so resolveName still knows it when the player is
     * offline and not in the user cache.
     */
    public void rememberPlayerName(final class_3222 player) {
        store.data().playerNames.put(player.method_5845(), player.method_5477().getString());
        store.save();
    }

    /**
     * Tries the online player first, then the cached profile, then the remembered name, and
     * otherwise returns "Unknown". Never returns null.
     */
    public String resolveName(final MinecraftServer server, final UUID uuid) {
        class_3222 online = server.method_3760().method_14602(uuid);
        if (online != null) {
            return online.method_5477().getString();
        }

        String cachedName = server.method_3793().method_14512(uuid)
                .map(profile -> profile.getName())
                .orElse(null);

        // A blank cached name is treated as missing, and the remembered name is tried next.
        if (cachedName != null && !cachedName.isBlank()) {
            return cachedName;
        }

        String rememberedName = store.data().playerNames.get(uuid.toString());
        if (rememberedName != null && !rememberedName.isBlank()) {
            return rememberedName;
        }

        return "Unknown";
    }

    /**
     * Goes through getPartner, so it returns null for unmarried players and can remove a malformed
     * entry along the way.
     */
    private String getMarriageKeyForPlayer(final UUID playerUuid) {
        UUID partner = getPartner(playerUuid);
        if (partner == null) {
            return null;
        }
        return getMarriageKey(playerUuid, partner);
    }

    /**
     * Sorting the pair with UUID.compareTo makes the key the same whichever partner is passed
     * first: for A < B, both (A, B) and (B, A) give "A_B". The order only has to be consistent,
     * not alphabetical.
     */
    private String getMarriageKey(final UUID uuid1, final UUID uuid2) {
        if (uuid1.equals(uuid2)) {
            return uuid1 + "_self";
        }
        if (uuid1.compareTo(uuid2) < 0) {
            return uuid1 + "_" + uuid2;
        }

        return uuid2 + "_" + uuid1;
    }

    /**
     * Logs the bad value with the map name and returns null instead of throwing.
     */
    private UUID parseUuid(final String raw, final String context) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            HugMod.LOGGER.warn("Invalid UUID in {}: {}", context, raw);
            return null;
        }
    }

    /**
     * since is null when no timestamp is stored, and pvpEnabled already includes the self-marriage
     * rule.
     */
    public record MarriageRecord(UUID playerUuid, UUID partnerUuid, Long since, boolean pvpEnabled) {
    }
}
