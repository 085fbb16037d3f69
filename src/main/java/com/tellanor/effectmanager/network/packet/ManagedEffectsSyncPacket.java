/*
 * Carries the server's managed-effect snapshot to the client with the same layout as the apply
 * packet, plus an enabled flag written right after each id. Decoding caps the count at 128 and
 * turns any runtime failure into an empty packet flagged malformed, draining the rest of the
 * buffer; the screen ignores such packets. handle queues delivery to
 * EffectManagerNetwork.receiveManagedEffects through enqueueWork, so the receiver runs on the game
 * thread rather than the thread that read the bytes.
 */
package com.tellanor.effectmanager.network.packet;

import com.tellanor.effectmanager.network.EffectManagerNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client snapshot of the managed effect set. */
public record ManagedEffectsSyncPacket(List<ManagedEffectsSyncPacket.Entry> entries, boolean malformed) {
    public static final int MAX_ENTRIES = 128;
    private static final int MAX_EFFECT_ID_LENGTH = 256;

    public ManagedEffectsSyncPacket(final List<Entry> entries) {
        this(entries, false);
    }

    public ManagedEffectsSyncPacket {
        // List.copyOf makes the entries unmodifiable and rejects null elements.
        entries = List.copyOf(entries);
    }

    public record Entry(String effectId, boolean enabled, int displayLevel, int durationSeconds, boolean infinite) {
    }

    public static void encode(final ManagedEffectsSyncPacket packet, final FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entries().size());
        for (Entry entry : packet.entries()) {
            buffer.m_130072_(entry.effectId(), MAX_EFFECT_ID_LENGTH);
            buffer.writeBoolean(entry.enabled());
            buffer.m_130130_(entry.displayLevel());
            buffer.m_130130_(entry.durationSeconds());
            buffer.writeBoolean(entry.infinite());
        }
    }

    public static ManagedEffectsSyncPacket decode(final FriendlyByteBuf buffer) {
        try {
            int entryCount = buffer.m_130242_();
            // Negative counts and counts above MAX_ENTRIES are rejected before any list is sized
            // from them.
            if (entryCount < 0 || entryCount > MAX_ENTRIES) {
                discardRemaining(buffer);
                return new ManagedEffectsSyncPacket(List.of(), true);
            }
            List<Entry> entries = new ArrayList<>(entryCount);
            for (int index = 0; index < entryCount; index++) {
                // Read order must match encode exactly: id, enabled, level, duration, infinite.
                entries.add(new Entry(
                        buffer.m_130136_(MAX_EFFECT_ID_LENGTH),
                        buffer.readBoolean(),
                        buffer.m_130242_(),
                        buffer.m_130242_(),
                        buffer.readBoolean()));
            }
            return new ManagedEffectsSyncPacket(entries, false);
        } catch (RuntimeException ignored) {
            discardRemaining(buffer);
            return new ManagedEffectsSyncPacket(List.of(), true);
        }
    }

    public static void handle(final ManagedEffectsSyncPacket packet, final Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // No sender check is made here; registration limits this message to the server-to-client
        // direction.
        context.enqueueWork(() -> EffectManagerNetwork.receiveManagedEffects(packet));
        context.setPacketHandled(true);
    }

    private static void discardRemaining(final FriendlyByteBuf buffer) {
        if (buffer.isReadable()) {
            buffer.skipBytes(buffer.readableBytes());
        }
    }
}
