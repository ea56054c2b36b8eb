/*
 * Static helpers that parse MiniMessage strings into Adventure components, flatten components to
 * plain text and send them to a player. withPlaceholders substitutes values as raw text before
 * parsing, so any tags inside a value are parsed as MiniMessage too.
 */
package com.garrevik.rankcognito.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

public final class Components {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private Components() {
    }

    /**
     * Null or empty input gives Component.empty() instead of reaching the parser.
     */
    public static Component parse(String miniMessage) {
        if (miniMessage == null || miniMessage.isEmpty()) {
            return Component.empty();
        }
        return MINI.deserialize(miniMessage);
    }

    public static String plain(Component component) {
        if (component == null) {
            return "";
        }
        return PLAIN.serialize(component);
    }

    /**
     * Each literal <key> is replaced in map iteration order, so a value containing another
     * placeholder may be replaced again by a later entry. Example: "Hi <name>" with name set to
     * "<red>Bob" becomes "Hi <red>Bob", which parses as plain "Hi " then red "Bob".
     */
    public static Component withPlaceholders(String template, Map<String, String> placeholders) {
        String resolved = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            resolved = resolved.replace("<" + entry.getKey() + ">", entry.getValue());
        }
        return parse(resolved);
    }

    public static void send(Player player, Component component) {
        player.sendMessage(component);
    }
}
