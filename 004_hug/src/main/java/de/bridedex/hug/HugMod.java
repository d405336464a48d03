/*
 * Mod entry point that builds the shared objects and hooks them into server events. On
 * initialization it reads the data store and the server config from two JSON files in the Fabric
 * config directory and creates a MarriageManager over the store. It then registers command, chat,
 * join and damage handlers that all share those three objects. It also tracks the running server
 * in a static field: the field is set on start, cleared after stop, and reachable through
 * getCurrentServer().
 */
package de.bridedex.hug;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HugMod implements ModInitializer {
	public static final Logger LOGGER = LogManager.getLogger("Hug");
	/**
	 * volatile so that a write from a lifecycle callback is visible to reads on other threads.
	 */
	private static volatile MinecraftServer currentServer;

	private HugDataStore dataStore;
	private HugServerConfig serverConfig;
	private MarriageManager marriageManager;

	@Override
	public void onInitialize() {
		// The store is created first because MarriageManager is built on top of it.
		dataStore = new HugDataStore(FabricLoader.getInstance().getConfigDir().resolve("hug-fabric.json"));
		serverConfig = new HugServerConfig(FabricLoader.getInstance().getConfigDir().resolve("hug-fabric-server.json"));
		marriageManager = new MarriageManager(dataStore);

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> HugCommands.register(dispatcher, marriageManager, dataStore, serverConfig));
		ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> HugChatHandler.handle(message, sender, params, marriageManager));
		// On each join, the value from handler.method_32311() is passed to rememberPlayerName.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> marriageManager.rememberPlayerName(handler.method_32311()));
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> DamageBlocker.allowDamage(entity, source, amount, marriageManager));
		ServerLifecycleEvents.SERVER_STARTED.register(server -> currentServer = server);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			currentServer = server;
			// This is the only save this class triggers, so data that changes after this point is
			// not written.
			dataStore.save();
		});
		// Cleared after shutdown so getCurrentServer() returns null until the next start.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> currentServer = null);
		LOGGER.info("Hug Fabric loaded.");
	}

	public static MinecraftServer getCurrentServer() {
		return currentServer;
	}
}
