/*
 * Keeps each player's managed effect records in the server's saved data and converts them to and
 * from a versioned tag tree. The get method returns the stored instance, built by load from an
 * existing tree or created empty. load reads every player block on its own and drops bad parts,
 * then flags the store for rewriting when it dropped or merged anything. The mutators change the
 * shared records map and flag it for saving. Data written under another schema version is kept
 * untouched until the first managed mutation replaces it.
 */
package com.tellanor.effectmanager.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-level persistence for the managed-effect record set. */
final class ManagedEffectsSavedData extends SavedData {
    /**
     * Key under which get looks up, or creates, this data in the server's storage.
     */
    static final String DATA_ID = "intesa_effect_manager_managed_effects";
    static final int SCHEMA_VERSION = 1;
    /**
     * Only load applies this cap: once a player holds 128 distinct IDs, a new ID is dropped, but a
     * repeated ID still replaces its entry.
     */
    static final int MAX_EFFECTS_PER_PLAYER = 128;

    private static final String TAG_SCHEMA_VERSION = "SchemaVersion";
    private static final String TAG_PLAYERS = "Players";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";
    private static final String TAG_EFFECTS = "Effects";

    private static final String TAG_EFFECT_ID = "EffectId";
    private static final String TAG_DISPLAY_LEVEL = "DisplayLevel";
    private static final String TAG_INFINITE = "Infinite";
    private static final String TAG_CONFIGURED_DURATION = "ConfiguredDurationSeconds";
    private static final String TAG_AMPLIFIER = "Amplifier";
    private static final String TAG_OBSERVED_REMAINING = "ObservedRemainingTicks";
    private static final String TAG_OBSERVED_GAME_TIME = "ObservedGameTime";

    /**
     * Player UUID to effect ID to record; linked maps keep insertion order, so saves write players
     * and effects in that order.
     */
    private final Map<UUID, Map<String, PersistentManagedEffect>> records = new LinkedHashMap<>();
    /**
     * False only after load met a missing or different schema version; records are then empty, and
     * prepareForWrite clears and resets this before any managed change.
     */
    private boolean schemaSupported = true;

    static ManagedEffectsSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                ManagedEffectsSavedData::load,
                ManagedEffectsSavedData::new,
                DATA_ID);
    }

    // NBT type ids: 1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound.
    static ManagedEffectsSavedData load(CompoundTag root) {
        // An empty or null root yields empty data with no rewrite requested, as for a world that
        // never stored any.
        ManagedEffectsSavedData data = new ManagedEffectsSavedData();
        if (root == null || root.m_128456_()) {
            return data;
        }
        if (!root.m_128425_(TAG_SCHEMA_VERSION, 3) || root.m_128451_(TAG_SCHEMA_VERSION) != SCHEMA_VERSION) {
            // Unknown schema: load nothing and leave the stored data untouched
            // until the next managed write.
            data.schemaSupported = false;
            return data;
        }
        boolean malformed = false;
        // A supported root without a Players list still loads as empty, but is flagged so the next
        // save writes a complete tree.
        if (!root.m_128425_(TAG_PLAYERS, 9)) {
            data.m_77762_();
            return data;
        }
        ListTag players = root.m_128437_(TAG_PLAYERS, 10);
        for (int playerIndex = 0; playerIndex < players.size(); playerIndex++) {
            try {
                CompoundTag playerTag = players.m_128728_(playerIndex);
                if (!playerTag.m_128403_(TAG_PLAYER_UUID) || !playerTag.m_128425_(TAG_EFFECTS, 9)) {
                    malformed = true;
                    continue;
                }

                UUID playerId = playerTag.m_128342_(TAG_PLAYER_UUID);
                ListTag effects = playerTag.m_128437_(TAG_EFFECTS, 10);
                Map<String, PersistentManagedEffect> playerRecords = new LinkedHashMap<>();
                for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) {
                    PersistentManagedEffect record = readRecord(effects.m_128728_(effectIndex));
                    if (record == null) {
                        malformed = true;
                        continue;
                    }
                    // The cap check runs before put, so with 128 IDs already held a 129th new ID
                    // is skipped, while an update to one of the 128 goes through.
                    if (!playerRecords.containsKey(record.effectId()) && playerRecords.size() >= MAX_EFFECTS_PER_PLAYER) {
                        malformed = true;
                        continue;
                    }
                    if (playerRecords.put(record.effectId(), record) != null) {
                        // A duplicate effect ID keeps the last valid entry in
                        // file order but marks the store for one clean write.
                        malformed = true;
                    }
                }
                // A UUID found in two player blocks is merged into one map; an effect ID present
                // in both keeps the later block's record and marks the store malformed.
                if (!playerRecords.isEmpty()) {
                    Map<String, PersistentManagedEffect> existing = data.records.computeIfAbsent(
                            playerId, ignored -> new LinkedHashMap<>());
                    for (PersistentManagedEffect record : playerRecords.values()) {
                        if (existing.put(record.effectId(), record) != null) {
                            malformed = true;
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                // One corrupted player block must not block every other player.
                malformed = true;
            }
        }
        // Flagging a rewrite means the next save writes only the records accepted here, dropping
        // bad or duplicate entries from the file.
        if (malformed) {
            data.m_77762_();
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        // The version and Players list are written even when no records exist, so load later takes
        // the supported path.
        root.m_128405_(TAG_SCHEMA_VERSION, SCHEMA_VERSION);
        ListTag players = new ListTag();
        for (var playerEntry : records.entrySet()) {
            // Empty player maps are skipped, so a player with no records leaves no block in the
            // file.
            if (playerEntry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128362_(TAG_PLAYER_UUID, playerEntry.getKey());
            ListTag effects = new ListTag();
            for (PersistentManagedEffect record : playerEntry.getValue().values()) {
                effects.add(writeRecord(record));
            }
            playerTag.m_128365_(TAG_EFFECTS, effects);
            players.add(playerTag);
        }
        root.m_128365_(TAG_PLAYERS, players);
        return root;
    }

    Map<String, PersistentManagedEffect> recordsFor(UUID playerId) {
        Map<String, PersistentManagedEffect> playerRecords = records.get(playerId);
        // Returns an unmodifiable copy, so callers cannot change the stored map; an unknown player
        // gets an empty map.
        return playerRecords == null ? Map.of() : Map.copyOf(playerRecords);
    }

    boolean schemaSupported() {
        return schemaSupported;
    }

    void replacePlayer(UUID playerId, Map<String, PersistentManagedEffect> nextRecords) {
        // Runs first so data kept under an unsupported schema is discarded before the change, not
        // mixed with it.
        prepareForWrite();
        if (nextRecords.isEmpty()) {
            records.remove(playerId);
        } else {
            // Copies the argument, so later changes to the caller's map do not reach the store; an
            // empty map removes the player entirely.
            records.put(playerId, new LinkedHashMap<>(nextRecords));
        }
        m_77762_();
    }

    void putRecord(UUID playerId, PersistentManagedEffect record) {
        prepareForWrite();
        records.computeIfAbsent(playerId, ignored -> new LinkedHashMap<>())
                .put(record.effectId(), record);
        m_77762_();
    }

    void removeRecord(UUID playerId, String effectId) {
        prepareForWrite();
        Map<String, PersistentManagedEffect> playerRecords = records.get(playerId);
        if (playerRecords != null) {
            playerRecords.remove(effectId);
            if (playerRecords.isEmpty()) {
                records.remove(playerId);
            }
        }
        m_77762_();
    }

    void clearPlayer(UUID playerId) {
        prepareForWrite();
        records.remove(playerId);
        m_77762_();
    }

    void removeInvalidRecords(UUID playerId, Predicate<PersistentManagedEffect> validator) {
        // Cleanup is not a managed write: under an unsupported schema it does nothing and leaves
        // the stored data as it was.
        if (!schemaSupported) {
            return;
        }
        Map<String, PersistentManagedEffect> playerRecords = records.get(playerId);
        if (playerRecords == null) {
            return;
        }
        // Only flags a save when the validator rejected at least one record, and drops the player
        // once none remain.
        if (playerRecords.values().removeIf(record -> !validator.test(record))) {
            if (playerRecords.isEmpty()) {
                records.remove(playerId);
            }
            m_77762_();
        }
    }

    private void prepareForWrite() {
        if (!schemaSupported) {
            // A managed mutation replaces data stored under an unsupported schema.
            records.clear();
            schemaSupported = true;
        }
    }

    /**
     * Each of the seven tags must exist with its exact type, such as a long for the game time; any
     * miss returns null, which load counts as malformed.
     */
    private static PersistentManagedEffect readRecord(CompoundTag tag) {
        if (!tag.m_128425_(TAG_EFFECT_ID, 8)
                || !tag.m_128425_(TAG_DISPLAY_LEVEL, 3)
                || !tag.m_128425_(TAG_INFINITE, 1)
                || !tag.m_128425_(TAG_CONFIGURED_DURATION, 3)
                || !tag.m_128425_(TAG_AMPLIFIER, 3)
                || !tag.m_128425_(TAG_OBSERVED_REMAINING, 3)
                || !tag.m_128425_(TAG_OBSERVED_GAME_TIME, 4)) {
            return null;
        }
        PersistentManagedEffect record = new PersistentManagedEffect(
                tag.m_128461_(TAG_EFFECT_ID),
                tag.m_128451_(TAG_DISPLAY_LEVEL),
                tag.m_128471_(TAG_INFINITE),
                tag.m_128451_(TAG_CONFIGURED_DURATION),
                tag.m_128451_(TAG_AMPLIFIER),
                tag.m_128451_(TAG_OBSERVED_REMAINING),
                tag.m_128454_(TAG_OBSERVED_GAME_TIME));
        // Persisted IDs are accepted without checking the effect registry.
        return ManagedEffectPersistenceRules.isValidPersistentRecord(record, ignored -> true)
                ? record : null;
    }

    /**
     * Uses the same tag names and types that readRecord checks, so a written record reads back as
     * long as it passes the persistence rules.
     */
    private static CompoundTag writeRecord(PersistentManagedEffect record) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(TAG_EFFECT_ID, record.effectId());
        tag.m_128405_(TAG_DISPLAY_LEVEL, record.displayLevel());
        tag.m_128379_(TAG_INFINITE, record.infinite());
        tag.m_128405_(TAG_CONFIGURED_DURATION, record.configuredDurationSeconds());
        tag.m_128405_(TAG_AMPLIFIER, record.amplifier());
        tag.m_128405_(TAG_OBSERVED_REMAINING, record.observedRemainingTicks());
        tag.m_128356_(TAG_OBSERVED_GAME_TIME, record.observedGameTime());
        return tag;
    }
}
