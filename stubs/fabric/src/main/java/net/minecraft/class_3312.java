// Stand-in for Minecraft's UserCache (class_3312), knowing every player who joined, kept in usercache.json: a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

public class class_3312 {
    private final Map<UUID, GameProfile> profiles = new LinkedHashMap<>();
    private Path file;

    /** Reads the players of an earlier run from the file (when it exists) and saves to it from now on. */
    public void load(Path usercache) {
        file = usercache;
        try {
            if (Files.exists(file)) {
                for (JsonElement entry : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                    JsonObject profile = entry.getAsJsonObject();
                    UUID id = UUID.fromString(profile.get("uuid").getAsString());
                    profiles.put(id, new GameProfile(id, profile.get("name").getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
        if (file == null) {
            return;
        }
        JsonArray entries = new JsonArray();
        for (GameProfile p : profiles.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", p.getName());
            entry.addProperty("uuid", p.getId().toString());
            entries.add(entry);
        }
        try {
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(entries));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid));
    }
}
