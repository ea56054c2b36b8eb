/*
 * Keeps the hidden players in memory, mapping each player's UUID to its HiddenState in a
 * ConcurrentHashMap so reads and writes can come from different threads; null keys or states are
 * rejected with a NullPointerException by the map.
 */
package com.garrevik.rankcognito.state;

import com.garrevik.rankcognito.model.HiddenState;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HiddenStateRegistry {

    private final ConcurrentHashMap<UUID, HiddenState> hidden = new ConcurrentHashMap<>();

    public boolean isHidden(UUID playerId) {
        return this.hidden.containsKey(playerId);
    }

    public Optional<HiddenState> get(UUID playerId) {
        return Optional.ofNullable(this.hidden.get(playerId));
    }

    /**
     * Keys by state.playerId(), so a second state for the same player replaces the first; returns
     * the replaced state, or null if none.
     */
    public HiddenState put(HiddenState state) {
        return this.hidden.put(state.playerId(), state);
    }

    public HiddenState remove(UUID playerId) {
        return this.hidden.remove(playerId);
    }

    /**
     * Returns the map's live view rather than a copy; iterating it never throws on concurrent
     * changes, though it may or may not see them.
     */
    public Collection<HiddenState> all() {
        return this.hidden.values();
    }

    public Collection<UUID> allIds() {
        return this.hidden.keySet();
    }

    public void clear() {
        this.hidden.clear();
    }

    /**
     * Merges into existing entries instead of replacing them; call clear first for a full reload.
     */
    public void putAll(Map<UUID, HiddenState> states) {
        this.hidden.putAll(states);
    }

    public int size() {
        return this.hidden.size();
    }
}
