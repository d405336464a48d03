// Stand-in for Fabric Loader: a plain replacement so the parts can run here; not the real Fabric API.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path configDir;

    private FabricLoader(Path configDir) {
        this.configDir = configDir;
    }

    /** Called by the console host before it loads a mod. */
    public static void init(Path configDir) {
        instance = new FabricLoader(configDir);
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }
}
