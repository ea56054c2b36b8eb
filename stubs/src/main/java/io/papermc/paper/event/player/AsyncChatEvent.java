// Stand-in for the Paper API: a chat message, rendered for its viewers by the event's renderer.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    /**
     * Final here with no setter, unlike Paper, whose chat event lets listeners replace the
     * message.
     */
    private final Component message;
    private ChatRenderer renderer = (source, displayName, text, viewer) ->
            Component.text("<").append(displayName).append(Component.text("> ")).append(text);
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() { return message; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
