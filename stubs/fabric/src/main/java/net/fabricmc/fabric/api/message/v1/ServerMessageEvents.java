// Stand-in for Fabric's ServerMessageEvents: a plain replacement so the parts can run here; not the real Fabric API.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    /** False from any listener stops the chat message. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(listeners -> (message, sender, params) ->
            listeners.stream().allMatch(l -> l.allowChatMessage(message, sender, params)));

    private ServerMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 params);
    }
}
