/*
 * Carries a client's request, with no payload, to clear its managed effects. encode writes nothing
 * and decode returns the shared INSTANCE. handle reads the sender before queueing work, calls
 * ManagedEffectService.clear in that work only when there is a sender, and marks the packet
 * handled at once.
 */
package com.tellanor.effectmanager.network.packet;

import com.tellanor.effectmanager.server.ManagedEffectService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ClearManagedEffectsPacket() {
    public static final ClearManagedEffectsPacket INSTANCE = new ClearManagedEffectsPacket();

    public static void encode(final ClearManagedEffectsPacket packet, final FriendlyByteBuf buffer) {
    }

    public static ClearManagedEffectsPacket decode(final FriendlyByteBuf buffer) {
        return INSTANCE;
    }

    public static void handle(final ClearManagedEffectsPacket packet, final Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                ManagedEffectService.clear(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
