// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML configuration (the real API's YamlConfiguration folded in). */
public class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    public static final class Options {
        private boolean copyDefaults;

        /** When true, saving writes the defaults' values that the configuration lacks. */
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public Options options() {
        return options;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public void loadFromString(String text) {
        map.clear();
        Object top = yaml().load(text);
        if (top instanceof Map<?, ?> m) {
            fill(m);
        } else if (top != null) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    public String saveToString() {
        if (options.copyDefaults && defaults != null) {
            addMissing(defaults);
        }
        return map.isEmpty() ? "" : yaml().dump(toMap());
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    private static Yaml yaml() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setWidth(4096);
        return new Yaml(o);
    }
}
