/*
 * Keeps all mod data in one JSON file that is read once at construction and rewritten in full by
 * save(). Callers get the live StoredData from data(), change its maps in place and then call
 * save(). A missing, empty or unreadable file leaves the empty defaults in place, and load and
 * save failures are logged rather than thrown.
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
import java.util.HashMap;
import java.util.Map;

public class HugDataStore {
    private final Path path;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private StoredData data;

    public HugDataStore(final Path path) {
        this.path = path;
        this.data = new StoredData();
        // Runs after data is set to defaults, so a failed or skipped load still leaves every map
        // non-null.
        load();
    }

    public StoredData data() {
        return this.data;
    }

    public void save() {
        try {
            Files.createDirectories(path.getParent());

            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                gson.toJson(data, writer);
            }
        } catch (IOException ex) {
            HugMod.LOGGER.error("Could not save hug data", ex);
        }
    }

    private void load() {
        if (!Files.exists(path)) {
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            StoredData loaded = gson.fromJson(reader, StoredData.class);
            // Gson returns null for an empty file, and the defaults are then kept.
            if (loaded != null) {
                this.data = loaded;
                normalize();
            }
        } catch (IOException | JsonSyntaxException ex) {
            HugMod.LOGGER.error("Could not load hug data, using empty defaults", ex);
        }
    }

    /**
     * A map written as null in the file comes back null from Gson, so each one is replaced with an
     * empty map before MarriageManager reads it.
     */
    private void normalize() {
        if (data.marriages == null) {
            data.marriages = new HashMap<>();
        }
        if (data.heartColors == null) {
            data.heartColors = new HashMap<>();
        }
        if (data.heartSymbols == null) {
            data.heartSymbols = new HashMap<>();
        }
        if (data.marriageTimestamps == null) {
            data.marriageTimestamps = new HashMap<>();
        }
        if (data.marriagePvP == null) {
            data.marriagePvP = new HashMap<>();
        }
        if (data.hugStats == null) {
            data.hugStats = new HashMap<>();
        }
        if (data.playerNames == null) {
            data.playerNames = new HashMap<>();
        }
    }

    /**
     * marriages and playerNames are keyed by UUID string, and the per-couple maps by
     * MarriageManager's marriage key. Fields missing from the file keep these initial maps,
     * because Gson creates the object through its no-arg constructor.
     */
    public static class StoredData {
        public Map<String, String> marriages = new HashMap<>();
        public Map<String, String> heartColors = new HashMap<>();
        public Map<String, String> heartSymbols = new HashMap<>();
        public Map<String, Long> marriageTimestamps = new HashMap<>();
        public Map<String, Boolean> marriagePvP = new HashMap<>();
        public Map<String, Integer> hugStats = new HashMap<>();
        public Map<String, String> playerNames = new HashMap<>();
    }
}
