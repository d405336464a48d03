/*
 * Stores the mod's player data as one pretty-printed JSON file through Gson. The constructor
 * starts from empty maps and then loads the file if it exists, so a missing, empty or unreadable
 * file leaves empty defaults in place. Callers change the maps returned by data() directly, and
 * those changes reach disk only when save() is called.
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

    public HugDataStore(Path path) {
        this.path = path;
        // Defaults are set before load() so every outcome of loading still leaves non-null maps.
        this.data = new StoredData();
        load();
    }

    /**
     * Returns the live object, not a copy, so edits made by callers are exactly what save()
     * writes.
     */
    public StoredData data() {
        return data;
    }

    public void save() {
        try {
            // Creating the directory first lets the first save on a fresh install succeed.
            Files.createDirectories(path.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                gson.toJson(data, writer);
            }
        } catch (IOException e) {
            // Failures are logged and swallowed, so callers cannot tell whether the write
            // succeeded.
            HugMod.LOGGER.error("Could not save hug data", e);
        }
    }

    private void load() {
        if (!Files.exists(path)) {
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            StoredData loaded = gson.fromJson(reader, StoredData.class);
            // Gson returns null for an empty file; in that case the empty defaults are kept.
            if (loaded != null) {
                data = loaded;
                normalize();
            }
        } catch (IOException | JsonSyntaxException e) {
            // On failure, data stays the empty object from the constructor, so a later save()
            // replaces the unreadable file with whatever is in memory then.
            HugMod.LOGGER.error("Could not load hug data, using empty defaults", e);
        }
    }

    /**
     * A key written as null in the JSON overrides the field initializer, so each map is rebuilt
     * here and callers need no null checks.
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
     * Field names are the JSON keys that Gson fills by reflection, so renaming a field leaves the
     * data stored under the old key unread.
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
