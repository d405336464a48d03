// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** What the player receives (messages, sounds, effects) is printed by the server's console. */
public class class_3222 extends class_1309 {
    private final MinecraftServer server;
    private final class_1702 hungerManager = new class_1702();

    public class_3222(MinecraftServer server, UUID uuid, String name, class_3218 world, double x, double y, double z) {
        super(uuid, name, world, x, y, z);
        this.server = server;
    }

    public class_3218 method_51469() {
        return world;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        server.print("[" + method_5477().getString() + "] " + message.toLegacy());
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        server.print("[sound " + method_5477().getString() + "] " + sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public boolean method_6092(class_1293 effect) {
        server.print("[effect " + method_5477().getString() + "] " + effect.effect().name() + " " + effect.duration() + " " + effect.amplifier());
        return super.method_6092(effect);
    }
}
