// Stand-in for Fabric's ModInitializer: a plain replacement so the parts can run here; not the real Fabric API.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
