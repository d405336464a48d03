/*
 * Wires the mod together at startup. One HugDataStore and one HugServerConfig are loaded from the
 * Fabric config directory, and a single MarriageManager shares that store. Commands, chat and
 * damage events are all routed through these objects. The running server is kept in a static field
 * so HugChatHandler can rebroadcast, and the store is written once more as the server stops.
 */
package de.bridedex.hug;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HugMod implements ModInitializer {
    public static final Logger LOGGER = LogManager.getLogger("Hug");

    /**
     * Set by the start and stop callbacks and read through getCurrentServer(); it is null before
     * the server starts and after it stops.
     */
    private static volatile MinecraftServer currentServer;

    private HugDataStore dataStore;
    private HugServerConfig serverConfig;
    private MarriageManager marriageManager;

    @Override
    public void onInitialize() {
        dataStore = new HugDataStore(FabricLoader.getInstance().getConfigDir().resolve("hug-fabric.json"));
        serverConfig = new HugServerConfig(FabricLoader.getInstance().getConfigDir().resolve("hug-fabric-server.json"));
        marriageManager = new MarriageManager(dataStore);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                HugCommands.register(dispatcher, marriageManager, dataStore, serverConfig)
        );

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) ->
                HugChatHandler.handle(message, sender, params, marriageManager)
        );

        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                DamageBlocker.allowDamage(entity, source, amount, marriageManager)
        );

        ServerLifecycleEvents.SERVER_STARTED.register(server -> currentServer = server);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            currentServer = server;
            // MarriageManager already saves after each change it makes, so this is a final flush
            // of anything else changed in the live data.
            dataStore.save();
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> currentServer = null);

        LOGGER.info("Hug Fabric loaded.");
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
