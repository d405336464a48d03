// Stand-in for Minecraft's PlayerManager (class_3324): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** The online players in joining order; the console adds and removes them here. */
    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        server.print("[broadcast] " + message.toLegacy());
    }

    /** Chat broadcast: delivered to everybody only when every ALLOW_CHAT_MESSAGE listener allows it. */
    public void method_43673(class_7471 message, class_3222 sender, class_2556.class_7602 params) {
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, params)) {
            server.print("[chat] <" + params.comp_920().toLegacy() + "> " + message.content());
        } else {
            server.print("[chat] blocked");
        }
    }
}
