// Stand-in for the Paper API: who sends a command, a player or the console.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    @Override
    void sendMessage(Component message);

    boolean hasPermission(String node);

    String getName();
}
