/*
 * Reformats chat from players who have hidden state. A renderer is installed that builds each line
 * from the configured hidden-chat format, filled in with the mask prefix and suffix, the player's
 * name and the escaped message text.
 */
package com.garrevik.rankcognito.listener;

import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.util.Components;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public final class ChatListener implements Listener {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final PluginConfig config;
    private final HiddenStateRegistry registry;

    public ChatListener(PluginConfig config, HiddenStateRegistry registry) {
        this.config = config;
        this.registry = registry;
    }

    /**
     * ignoreCancelled skips chat that is already cancelled, and players without state keep
     * whatever renderer they already had.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        HiddenState state = registry.get(player.getUniqueId()).orElse(null);
        if (state == null) return;

        // The state is captured when the event fires; the renderer ignores the display name and
        // viewer, so every viewer sees the same component.
        event.renderer((source, sourceDisplayName, message, viewer) -> renderHiddenChat(player, state, message));
    }

    private Component renderHiddenChat(Player player, HiddenState state, Component message) {
        String prefix = Components.plain(state.maskPrefix());
        String suffix = Components.plain(state.maskSuffix());
        // Player text is escaped so it cannot inject formatting tags
        String messageText = MiniMessage.miniMessage().escapeTags(PLAIN.serialize(message));

        // The message is substituted last so the earlier replacements never run over player text;
        // for example, "<prefix><player>: <message>" with prefix "[Member] " gives "[Member]
        // Steve: hi".
        String format = config.chatFormatHidden()
                .replace("<prefix>", prefix)
                .replace("<suffix>", suffix)
                .replace("<player>", player.getName())
                .replace("<message>", messageText);

        return Components.parse(format);
    }
}
