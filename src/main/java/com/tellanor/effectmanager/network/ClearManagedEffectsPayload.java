package com.tellanor.effectmanager.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Empty serverbound message asking the server to clear this player's managed effects.
 */
public record ClearManagedEffectsPayload() {
    public static final ClearManagedEffectsPayload INSTANCE = new ClearManagedEffectsPayload();

    /**
     * Encodes no bytes; decoding always yields the shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearManagedEffectsPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);
}
