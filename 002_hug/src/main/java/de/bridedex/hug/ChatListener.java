package de.bridedex.hug;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Verwaltet Chat-relevante Funktionen für das Plugin.
 * Enthält:
 * - Herzsymbol vor dem Chat-Format für verheiratete Spieler (mit Farbauswahl)
 */
public class ChatListener implements Listener {

    private final MarriageManager marriageManager;

    public ChatListener(MarriageManager marriageManager) {
        this.marriageManager = marriageManager;
    }

    /**
     * HIGH runs after LOW and NORMAL listeners, so the heart goes in front of any format they
     * already set. HIGHEST and MONITOR listeners can still change it afterwards.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // This event can fire off the main server thread, so the MarriageManager lookups below run
        // on that thread too. Any failure is printed and the format stays as it was.
        try {
            // Herzsymbol für verheiratete Spieler hinzufügen (in Chat-Format)
            if (this.marriageManager != null && this.marriageManager.isMarried(event.getPlayer().getUniqueId())) {
                String originalFormat = event.getFormat();
                if (originalFormat != null) {
                    // Herzsymbol und Farbe aus dem MarriageManager holen
                    String heartColor = this.marriageManager.getHeartColor(event.getPlayer().getUniqueId());
                    String heartSymbol = this.marriageManager.getHeartSymbol(event.getPlayer().getUniqueId());
                    String colorCode = this.marriageManager.getColorCode(heartColor);

                    // Herzsymbol in der ausgewählten Farbe, danach wieder weißer Text
                    String heartWithColor = colorCode + heartSymbol + " §f";

                    // Stops a second heart being added when the format already starts with this
                    // heart or contains the symbol anywhere.
                    if (!originalFormat.startsWith(heartWithColor) && !originalFormat.contains(heartSymbol)) {
                        // Füge das Herzsymbol am Anfang hinzu, aber erhalte das Originalformat
                        String newFormat = heartWithColor + originalFormat;
                        event.setFormat(newFormat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
