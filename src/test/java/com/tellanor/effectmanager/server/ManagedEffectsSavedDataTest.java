/*
 * Checks how ManagedEffectsSavedData writes and reads its tag tree. The root has a SchemaVersion
 * of 1 and a Players list, and each player holds a PlayerUUID and an Effects list. The helpers at
 * the end build the inputs, and the record helper takes each effect tag from a real save so it
 * matches the written form. The tests cover a clean round trip, an unknown schema, malformed or
 * duplicate entries and the per-player cap. Each checks both the loaded records and whether
 * loading marked the data dirty.
 */
package com.tellanor.effectmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

class ManagedEffectsSavedDataTest {
    private static final UUID FIRST = new UUID(0, 1);
    private static final UUID SECOND = new UUID(0, 2);
    private static final PersistentManagedEffect SPEED = new PersistentManagedEffect("minecraft:speed", 2, false, 60, 1, 100, 5L);
    private static final PersistentManagedEffect HASTE = new PersistentManagedEffect("minecraft:haste", 1, true, 60, 0, -1, 5L);

    @Test
    void aCleanSaveLoadsBackUnchangedAndNotDirty() {
        ManagedEffectsSavedData data = new ManagedEffectsSavedData();
        data.replacePlayer(FIRST, Map.of(SPEED.effectId(), SPEED));
        data.replacePlayer(SECOND, Map.of(HASTE.effectId(), HASTE));
        // Loading exactly what was saved needs no rewrite, so the result is not dirty.
        ManagedEffectsSavedData loaded = ManagedEffectsSavedData.load(data.m_7176_(new CompoundTag()));
        assertFalse(loaded.isDirty());
        assertEquals(Map.of(SPEED.effectId(), SPEED), loaded.recordsFor(FIRST));
        assertEquals(Map.of(HASTE.effectId(), HASTE), loaded.recordsFor(SECOND));
    }

    @Test
    void anUnsupportedSchemaIsKeptUntouchedUntilAManagedWrite() {
        CompoundTag root = root(player(FIRST, record(SPEED)));
        // With SchemaVersion 2 the records stay hidden. Nothing marks the data dirty, not even
        // removeInvalidRecords refusing everything, so the unknown tree is never rewritten by
        // itself.
        root.m_128405_("SchemaVersion", 2);
        ManagedEffectsSavedData data = ManagedEffectsSavedData.load(root);
        assertFalse(data.schemaSupported());
        assertFalse(data.isDirty());
        assertEquals(Map.of(), data.recordsFor(FIRST));
        data.removeInvalidRecords(FIRST, record -> false);
        assertFalse(data.isDirty());

        // The first managed write saves in schema 1 and keeps only the records the data holds, so
        // the first player's hidden records are gone after reload.
        data.replacePlayer(SECOND, Map.of(HASTE.effectId(), HASTE));
        CompoundTag saved = data.m_7176_(new CompoundTag());
        assertEquals(1, saved.m_128451_("SchemaVersion"));
        ManagedEffectsSavedData reloaded = ManagedEffectsSavedData.load(saved);
        assertEquals(Map.of(), reloaded.recordsFor(FIRST));
        assertEquals(Map.of(HASTE.effectId(), HASTE), reloaded.recordsFor(SECOND));
    }

    @Test
    void malformedRecordsDuplicateIdsAndPlayersAreDroppedAndMarkedForARewrite() {
        CompoundTag noUuid = new CompoundTag();
        noUuid.m_128365_("Effects", new ListTag());
        CompoundTag wrongType = record(HASTE);
        wrongType.m_128405_("Infinite", 1);
        PersistentManagedEffect faster = new PersistentManagedEffect("minecraft:speed", 3, false, 60, 2, 100, 5L);
        // The first player ends with faster, the last speed record, and with HASTE, which the
        // second entry for the same UUID carries. The entry without a UUID adds nothing. This
        // cleanup marks the data dirty.
        ManagedEffectsSavedData data = ManagedEffectsSavedData.load(root(
                player(FIRST, record(SPEED), record(SPEED.withObservation(0, 5L)), wrongType, record(faster)),
                player(FIRST, record(HASTE)),
                noUuid));
        assertTrue(data.isDirty());
        assertEquals(Map.of(faster.effectId(), faster, HASTE.effectId(), HASTE), data.recordsFor(FIRST));

        // Two entries for one player carrying the same record, and a root with no Players list,
        // also load dirty.
        for (CompoundTag root : List.of(root(player(FIRST, record(SPEED)), player(FIRST, record(SPEED))), noPlayerList())) {
            assertTrue(ManagedEffectsSavedData.load(root).isDirty());
        }
    }

    @Test
    void loadingKeepsAtMost128EffectsAPlayer() {
        // With 129 distinct infinite records for one player, loading keeps 128 and drops
        // effect_128, the last one.
        CompoundTag[] records = new CompoundTag[129];
        for (int index = 0; index < records.length; index++) {
            records[index] = record(new PersistentManagedEffect("minecraft:effect_" + index, 1, true, 60, 0, -1, 0L));
        }
        ManagedEffectsSavedData data = ManagedEffectsSavedData.load(root(player(FIRST, records)));
        assertTrue(data.isDirty());
        assertEquals(128, data.recordsFor(FIRST).size());
        assertFalse(data.recordsFor(FIRST).containsKey("minecraft:effect_128"));
    }

    private static CompoundTag noPlayerList() {
        CompoundTag root = new CompoundTag();
        root.m_128405_("SchemaVersion", 1);
        return root;
    }

    private static CompoundTag root(CompoundTag... players) {
        CompoundTag root = noPlayerList();
        ListTag list = new ListTag();
        List.of(players).forEach(list::add);
        root.m_128365_("Players", list);
        return root;
    }

    private static CompoundTag player(UUID id, CompoundTag... records) {
        CompoundTag player = new CompoundTag();
        player.m_128362_("PlayerUUID", id);
        ListTag effects = new ListTag();
        List.of(records).forEach(effects::add);
        player.m_128365_("Effects", effects);
        return player;
    }

    private static CompoundTag record(PersistentManagedEffect effect) {
        ManagedEffectsSavedData data = new ManagedEffectsSavedData();
        data.replacePlayer(FIRST, Map.of(effect.effectId(), effect));
        // Saves a data object holding one record and takes the first player's first effect tag; 10
        // is the NBT compound type id.
        return data.m_7176_(new CompoundTag()).m_128437_("Players", 10).m_128728_(0).m_128437_("Effects", 10).m_128728_(0);
    }
}
