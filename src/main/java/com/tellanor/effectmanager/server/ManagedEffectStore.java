/*
 * Maps each player UUID to an insertion-ordered inner map. replace copies its argument and never
 * stores an empty map. getOrEmpty returns an immutable empty map instead of null.
 */
package com.tellanor.effectmanager.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class ManagedEffectStore<K, V> {
    private final Map<UUID, Map<K, V>> records = new HashMap<>();

    Map<K, V> getOrEmpty(UUID playerId) {
        return this.records.getOrDefault(playerId, Map.of());
    }

    /**
     * Returns the stored map itself, so removing entries through it changes the store;
     * removeIfEmpty then tidies up.
     */
    Map<K, V> get(UUID playerId) {
        return this.records.get(playerId);
    }

    void replace(UUID playerId, Map<K, V> replacement) {
        if (replacement.isEmpty()) {
            this.records.remove(playerId);
        } else {
            this.records.put(playerId, new LinkedHashMap<>(replacement));
        }
    }

    Map<K, V> remove(UUID playerId) {
        return this.records.remove(playerId);
    }

    void removeIfEmpty(UUID playerId) {
        Map<K, V> current = this.records.get(playerId);
        if (current != null && current.isEmpty()) {
            this.records.remove(playerId);
        }
    }

    void clear() {
        this.records.clear();
    }
}
