/*
 * Prefixes the chat format of married players with a colored heart symbol taken from
 * MarriageManager and leaves everyone else's chat unchanged.
 */
package de.bridedex.hug;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final MarriageManager marriageManager;

    public ChatListener(MarriageManager marriageManager) {
        this.marriageManager = marriageManager;
    }

    /**
     * Runs at HIGH priority, so it sees the format after lower-priority handlers have set it. Any
     * exception is printed here instead of leaving the handler.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        try {
            if (marriageManager == null) {
                return;
            }

            if (marriageManager.isMarried(event.getPlayer().getUniqueId())) {
                String format = event.getFormat();

                if (format == null) {
                    return;
                }

                String heartColor = marriageManager.getHeartColor(event.getPlayer().getUniqueId());
                String heartSymbol = marriageManager.getHeartSymbol(event.getPlayer().getUniqueId());

                // The prefix is color code, then symbol, then " §f". The §f code turns the text
                // that follows back to white.
                String prefix = marriageManager.getColorCode(heartColor) + heartSymbol + " §f";

                // The prefix is skipped when the format already starts with it or already contains
                // the symbol anywhere, so a format that already shows the heart does not get a
                // second one.
                if (!format.startsWith(prefix) && !format.contains(heartSymbol)) {
                    event.setFormat(prefix + format);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
