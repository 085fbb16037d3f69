// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Each message travels as bytes between the client and the server player it is connected as. */
public class SimpleChannel {
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = Minecraft.m_91087_().connection;
        // The version predicates are tested at each send here, and a refused message is silently
        // dropped; the game checks them while connecting.
        if (sender != null && serverAccepts.test(version.get())) {
            deliver(encode(message), NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer connected = Minecraft.m_91087_().connection;
        // Only a message to the local client's player arrives here; the game sends to any player.
        if (connected != null && target.target() == connected && clientAccepts.test(version.get())) {
            deliver(encode(message), NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Host: the bytes of one message arrive; it is decoded and handled unless it came the wrong way. */
    public void deliver(FriendlyByteBuf buffer, NetworkDirection direction, ServerPlayer sender) {
        Message<?> message = byIndex.get(buffer.m_130242_());
        if (message != null && message.direction().map(direction::equals).orElse(true)) {
            message.handle(buffer, new NetworkEvent.Context(sender));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> registered = (Message<M>) Objects.requireNonNull(byType.get(message.getClass()), "unregistered message");
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // A VarInt index here; the game writes the index as a single byte.
        buffer.m_130130_(registered.index());
        registered.encoder().accept(message, buffer);
        return buffer;
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M decoded = decoder.apply(buffer);
            handler.accept(decoded, () -> context);
        }
    }
}
