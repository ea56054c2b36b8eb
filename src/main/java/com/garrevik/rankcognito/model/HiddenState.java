/*
 * Holds a player's id, the enable time in epoch milliseconds, and the prefix and suffix fixed at
 * that moment. playerId must be non-null, and a null prefix or suffix is stored as
 * Component.empty(), so the getters never return null.
 */
package com.garrevik.rankcognito.model;

import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;

public final class HiddenState {

    private final UUID playerId;
    private final long enabledAt;
    private final Component maskPrefix;
    private final Component maskSuffix;

    public HiddenState(UUID playerId, long enabledAt, Component maskPrefix, Component maskSuffix) {
        this.playerId = Objects.requireNonNull(playerId, "playerId");
        this.enabledAt = enabledAt;
        this.maskPrefix = maskPrefix == null ? Component.empty() : maskPrefix;
        this.maskSuffix = maskSuffix == null ? Component.empty() : maskSuffix;
    }

    public UUID playerId() {
        return playerId;
    }

    public long enabledAt() {
        return enabledAt;
    }

    public Component maskPrefix() {
        return maskPrefix;
    }

    public Component maskSuffix() {
        return maskSuffix;
    }
}
