/*
 * Declares one SimpleChannel carrying four message types, three client-to-server and one
 * server-to-client, and gives the client a swappable hook for incoming managed-effect snapshots.
 * register must run before any packet is sent over channel(). It is synchronized and returns early
 * on later calls, so the messages are added only once. Sync packets decoded on the client reach
 * receiveManagedEffects, which hands them to the consumer set last.
 */
package com.tellanor.effectmanager.network;

import com.tellanor.effectmanager.network.packet.ApplyEffectsPacket;
import com.tellanor.effectmanager.network.packet.ClearManagedEffectsPacket;
import com.tellanor.effectmanager.network.packet.ManagedEffectsSyncPacket;
import com.tellanor.effectmanager.network.packet.RequestManagedEffectsPacket;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class EffectManagerNetwork {
    /**
     * Both acceptance checks compare against this exact string, so a peer reporting any other
     * value fails the channel's version check.
     */
    public static final String PROTOCOL_VERSION = "2";
    /**
     * Discriminators must stay distinct and identical on both sides, since each id selects which
     * codec reads an incoming message.
     */
    private static final int APPLY_EFFECTS_DISCRIMINATOR = 0;
    private static final int CLEAR_MANAGED_EFFECTS_DISCRIMINATOR = 1;
    private static final int REQUEST_MANAGED_EFFECTS_DISCRIMINATOR = 2;
    private static final int MANAGED_EFFECTS_SYNC_DISCRIMINATOR = 3;
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("intesa_effect_manager", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    private static boolean registered;
    /**
     * Starts as a no-op, so snapshots that arrive before a receiver is set are dropped; volatile
     * so a receiver set on one thread is seen by the thread that delivers packets.
     */
    private static volatile Consumer<ManagedEffectsSyncPacket> managedEffectsReceiver = packet -> {
    };

    private EffectManagerNetwork() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        CHANNEL.registerMessage(APPLY_EFFECTS_DISCRIMINATOR, ApplyEffectsPacket.class,
                ApplyEffectsPacket::encode, ApplyEffectsPacket::decode, ApplyEffectsPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(CLEAR_MANAGED_EFFECTS_DISCRIMINATOR, ClearManagedEffectsPacket.class,
                ClearManagedEffectsPacket::encode, ClearManagedEffectsPacket::decode,
                ClearManagedEffectsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(REQUEST_MANAGED_EFFECTS_DISCRIMINATOR, RequestManagedEffectsPacket.class,
                RequestManagedEffectsPacket::encode, RequestManagedEffectsPacket::decode,
                RequestManagedEffectsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(MANAGED_EFFECTS_SYNC_DISCRIMINATOR, ManagedEffectsSyncPacket.class,
                ManagedEffectsSyncPacket::encode, ManagedEffectsSyncPacket::decode,
                ManagedEffectsSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        registered = true;
    }

    public static SimpleChannel channel() {
        return CHANNEL;
    }

    public static void setManagedEffectsReceiver(final Consumer<ManagedEffectsSyncPacket> receiver) {
        // Null is refused here, so receiveManagedEffects never calls through a null reference.
        managedEffectsReceiver = Objects.requireNonNull(receiver);
    }

    public static void receiveManagedEffects(final ManagedEffectsSyncPacket packet) {
        managedEffectsReceiver.accept(packet);
    }
}
