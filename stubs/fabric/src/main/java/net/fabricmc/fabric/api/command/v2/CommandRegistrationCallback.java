// Stand-in for Fabric's CommandRegistrationCallback: a plain replacement so the parts can run here; not the real Fabric API.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
            listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    /** registryAccess and environment are not modelled by the stand-in (null). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
