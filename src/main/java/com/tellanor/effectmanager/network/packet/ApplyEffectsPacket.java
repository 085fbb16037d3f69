/*
 * Carries the client's selected effects to the server as a varint count followed, per entry, by
 * the id string of at most 256 characters, varint level, varint duration and an infinite flag.
 * decode never throws: a count outside 0 to 128 or any runtime failure while reading yields an
 * empty packet marked malformed, after skipping the rest of the buffer. handle queues
 * ManagedEffectService.apply for the sending player and ignores packets with no sender.
 */
package com.tellanor.effectmanager.network.packet;

import com.tellanor.effectmanager.server.ManagedEffectService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server request containing the full intended managed-effect set. */
public record ApplyEffectsPacket(List<ApplyEffectsPacket.Entry> entries, boolean malformed) {
    public static final int MAX_ENTRIES = 128;
    private static final int MAX_EFFECT_ID_LENGTH = 256;

    public ApplyEffectsPacket(final List<Entry> entries) {
        this(entries, false);
    }

    /**
     * List.copyOf makes the entries unmodifiable, so later edits to the caller's list do not
     * change the packet, and it rejects null elements.
     */
    public ApplyEffectsPacket {
        entries = List.copyOf(entries);
    }

    public record Entry(String effectId, int displayLevel, int durationSeconds, boolean infinite) {
    }

    public static void encode(final ApplyEffectsPacket packet, final FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entries().size());
        for (Entry entry : packet.entries()) {
            buffer.m_130072_(entry.effectId(), MAX_EFFECT_ID_LENGTH);
            buffer.m_130130_(entry.displayLevel());
            buffer.m_130130_(entry.durationSeconds());
            buffer.writeBoolean(entry.infinite());
        }
    }

    public static ApplyEffectsPacket decode(final FriendlyByteBuf buffer) {
        try {
            int entryCount = buffer.m_130242_();
            // The count is checked before it sizes the ArrayList, so a negative or huge value
            // cannot trigger a large allocation.
            if (entryCount < 0 || entryCount > MAX_ENTRIES) {
                discardRemaining(buffer);
                return new ApplyEffectsPacket(List.of(), true);
            }
            List<Entry> entries = new ArrayList<>(entryCount);
            for (int index = 0; index < entryCount; index++) {
                // Java evaluates these arguments left to right, which keeps the reads in the same
                // order encode wrote them.
                entries.add(new Entry(
                        buffer.m_130136_(MAX_EFFECT_ID_LENGTH),
                        buffer.m_130242_(),
                        buffer.m_130242_(),
                        buffer.readBoolean()));
            }
            return new ApplyEffectsPacket(entries, false);
        } catch (RuntimeException ignored) {
            discardRemaining(buffer);
            return new ApplyEffectsPacket(List.of(), true);
        }
    }

    public static void handle(final ApplyEffectsPacket packet, final Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is read before the work is queued, and the queued task checks it for null.
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                ManagedEffectService.apply(sender, packet);
            }
        });
        context.setPacketHandled(true);
    }

    private static void discardRemaining(final FriendlyByteBuf buffer) {
        if (buffer.isReadable()) {
            buffer.skipBytes(buffer.readableBytes());
        }
    }
}
