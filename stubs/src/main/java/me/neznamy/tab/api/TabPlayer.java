// Stand-in for TAB's API: a player as TAB knows them, with the values that TAB's managers set on them.
package me.neznamy.tab.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

public final class TabPlayer {
    private final UUID uniqueId;
    private final String name;
    private final Map<String, Object> values = new ConcurrentSkipListMap<>();

    public TabPlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }

    /** Null drops the value, so TAB's own formatting shows again. */
    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(entry -> entry.getKey() + "='" + entry.getValue() + "'").collect(Collectors.joining(" "));
    }
}
