// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private File configFile;
    private Logger logger;
    private Map<String, Command> commands;
    private boolean enabled;
    private FileConfiguration config;

    /** Called once by the host after it created the plug-in; commands are keyed by lower-case name and alias. */
    public final void init(Server server, String name, File dataFolder, Logger logger, Map<String, Command> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** Sets the state first, then calls onEnable or onDisable. */
    public final void setEnabled(boolean on) {
        if (enabled != on) {
            enabled = on;
            if (on) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    /** Null when plugin.yml declares no such command or alias. */
    public Command getCommand(String command) {
        return commands.get(command.toLowerCase(Locale.ROOT));
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Re-reads config.yml from the data folder, with the bundled config.yml as defaults. */
    public void reloadConfig() {
        config = new FileConfiguration();
        if (configFile.exists()) {
            try {
                config.load(configFile);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Cannot load " + configFile, e);
            }
        }
        try (InputStream in = resource("config.yml")) {
            if (in != null) {
                FileConfiguration defaults = new FileConfiguration();
                defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                config.setDefaults(defaults);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot load the bundled config.yml", e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Copies the bundled config.yml into the data folder unless the file is there already. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = resource("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            dataFolder.mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
        }
    }

    private InputStream resource(String file) throws IOException {
        ClassLoader cl = getClass().getClassLoader();
        URL url = cl instanceof URLClassLoader l ? l.findResource(file) : cl.getResource(file);
        if (url == null) {
            return null;
        }
        URLConnection c = url.openConnection();
        c.setUseCaches(false);
        return c.getInputStream();
    }
}
