/*
 * Defines the payload that carries a list of managed effect entries, each with an id, an enabled
 * flag, level, infinite flag and duration in seconds, along with its StreamCodec. The entry codec
 * is applied through a list codec, and decoding builds the payload through its constructor, which
 * copies the list.
 */
package com.tellanor.effectmanager.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ManagedEffectsSyncPayload(List<ManagedEffectsSyncPayload.ManagedEffectEntry> entries) {
    /**
     * The cap here is 128 entries, half the other payload's; a longer list makes the list codec
     * fail.
     */
    private static final int MAX_WIRE_ENTRIES = 128;
    private static final StreamCodec<RegistryFriendlyByteBuf, List<ManagedEffectEntry>> ENTRIES_CODEC =
            ManagedEffectEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_WIRE_ENTRIES));

    public static final StreamCodec<RegistryFriendlyByteBuf, ManagedEffectsSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ENTRIES_CODEC,
            ManagedEffectsSyncPayload::entries,
            ManagedEffectsSyncPayload::new);

    /**
     * Copying rejects a null list or a null element and leaves an unmodifiable list, so a decoded
     * list can't be changed afterwards.
     */
    public ManagedEffectsSyncPayload {
        entries = List.copyOf(entries);
    }

    public record ManagedEffectEntry(
            String effectId,
            boolean enabled,
            int displayLevel,
            boolean infinite,
            int durationSeconds) {
        private static final int MAX_EFFECT_ID_LENGTH = 128;

        /**
         * The order is id, enabled, level, infinite, duration, which differs from
         * ApplyEffectsPayload.EffectEntry, so the two entry codecs can't read each other's bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ManagedEffectEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX_EFFECT_ID_LENGTH),
                ManagedEffectEntry::effectId,
                ByteBufCodecs.BOOL,
                ManagedEffectEntry::enabled,
                ByteBufCodecs.VAR_INT,
                ManagedEffectEntry::displayLevel,
                ByteBufCodecs.BOOL,
                ManagedEffectEntry::infinite,
                ByteBufCodecs.VAR_INT,
                ManagedEffectEntry::durationSeconds,
                ManagedEffectEntry::new);
    }
}
