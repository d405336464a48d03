// Stand-in for Minecraft's dedicated server: a plain replacement so the parts can run here; not the real server API.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final Consumer<String> output;
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache = new class_3312();
    private final Map<String, class_3218> worlds = new HashMap<>();
    private final Map<String, Integer> particles = new TreeMap<>();

    /** output receives every line the server prints (messages, sounds, broadcasts...). */
    public MinecraftServer(Consumer<String> output) {
        this.output = output;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    /** The world with this id, e.g. minecraft:overworld, created on first use. */
    public class_3218 world(String id) {
        return worlds.computeIfAbsent(id, k -> new class_3218(this, k));
    }

    public void print(String line) {
        output.accept(line);
    }

    public void countParticles(String type, int count) {
        particles.merge(type, count, Integer::sum);
    }

    /** Particles spawned since the last call, summed per type and sorted by type name; then forgotten. */
    public Map<String, Integer> takeParticles() {
        Map<String, Integer> taken = new TreeMap<>(particles);
        particles.clear();
        return taken;
    }
}
