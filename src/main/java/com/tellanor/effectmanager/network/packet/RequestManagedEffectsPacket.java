/*
 * Carries a client's request, with no payload, for its current managed effects. encode writes
 * nothing and decode returns the shared INSTANCE. handle takes the sender from the context before
 * queueing, runs ManagedEffectService.synchronize in the queued task only when a sender exists,
 * and marks the packet handled without waiting for that task.
 */
package com.tellanor.effectmanager.network.packet;

import com.tellanor.effectmanager.server.ManagedEffectService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record RequestManagedEffectsPacket() {
    public static final RequestManagedEffectsPacket INSTANCE = new RequestManagedEffectsPacket();

    public static void encode(final RequestManagedEffectsPacket packet, final FriendlyByteBuf buffer) {
    }

    public static RequestManagedEffectsPacket decode(final FriendlyByteBuf buffer) {
        return INSTANCE;
    }

    public static void handle(final RequestManagedEffectsPacket packet, final Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                ManagedEffectService.synchronize(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
