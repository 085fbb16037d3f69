package com.tellanor.effectmanager.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Empty serverbound message asking the server to send the current managed state.
 */
public record RequestManagedEffectsPayload() {
    public static final RequestManagedEffectsPayload INSTANCE = new RequestManagedEffectsPayload();

    /**
     * Carries no data; every decode returns the single shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestManagedEffectsPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);
}
