// Stand-in for Minecraft's ServerCommandSource (class_2168): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_1297 entity;

    /** entity is null for the server console. */
    public class_2168(MinecraftServer server, class_1297 entity) {
        this.server = server;
        this.entity = entity;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return entity;
    }
}
