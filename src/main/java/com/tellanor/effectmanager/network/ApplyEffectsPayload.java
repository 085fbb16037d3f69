/*
 * Defines the network payload that carries a batch of effect entries and its StreamCodec. Each
 * entry holds an id, level, duration in seconds and an infinite flag. Decoding rebuilds each entry
 * and then the payload through the record constructors.
 */
package com.tellanor.effectmanager.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ApplyEffectsPayload(List<ApplyEffectsPayload.EffectEntry> entries) {
    /**
     * Cap on the entry count checked by the list codec; a count above 256 makes it fail rather
     * than allocate.
     */
    private static final int MAX_WIRE_ENTRIES = 256;
    private static final StreamCodec<RegistryFriendlyByteBuf, List<EffectEntry>> ENTRIES_CODEC =
            EffectEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_WIRE_ENTRIES));

    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyEffectsPayload> STREAM_CODEC = StreamCodec.composite(
            ENTRIES_CODEC,
            ApplyEffectsPayload::entries,
            ApplyEffectsPayload::new);

    /**
     * List.copyOf throws on a null list or a null element and stores an unmodifiable list.
     */
    public ApplyEffectsPayload {
        entries = List.copyOf(entries);
    }

    public record EffectEntry(String effectId, int displayLevel, int durationSeconds, boolean infinite) {
        private static final int MAX_EFFECT_ID_LENGTH = 128;

        /**
         * The wire order is id, level, duration, infinite, and both sides must keep it; VAR_INT
         * writes a small value like 30 in one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EffectEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX_EFFECT_ID_LENGTH),
                EffectEntry::effectId,
                ByteBufCodecs.VAR_INT,
                EffectEntry::displayLevel,
                ByteBufCodecs.VAR_INT,
                EffectEntry::durationSeconds,
                ByteBufCodecs.BOOL,
                EffectEntry::infinite,
                EffectEntry::new);
    }
}
