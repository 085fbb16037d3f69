// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: plays its part to start the mod and drive it.
package example;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Starts the mod as the game would, then reads one host action a line from standard input. */
public final class HostExample {
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("player".getBytes(StandardCharsets.UTF_8));
    private static final List<String> CARD_ACTIONS = List.of("select", "level", "infinite", "duration");

    private final PrintStream out;
    private final Minecraft client = Minecraft.m_91087_();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<Class<?>> subscribers = new ArrayList<>();
    /** The world's saved data, which outlives each server. */
    public final Map<String, CompoundTag> savedData = new HashMap<>();
    private long gameTime;
    private MinecraftServer server;
    private ServerPlayer player;

    public static void main(String[] args) throws Exception {
        HostExample host = new HostExample(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("cannot do that: " + e);
            }
        }
    }

    /** Loads the mod found beside its mods.toml, sets the client up, starts the server and logs the player in. */
    public HostExample(PrintStream out) throws Exception {
        this.out = out;
        client.chat = message -> out.println("chat: " + message.getString());
        client.m_91152_(null);
        Path root = Path.of(getClass().getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        Class<?> modClass = null;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                modClass = type.isAnnotationPresent(Mod.class) ? type : modClass;
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                    subscribers.add(type);
                }
            }
        }
        Language.load(modClass.getAnnotation(Mod.class).value());
        modClass.getConstructor().newInstance();
        post(Mod.EventBusSubscriber.Bus.MOD, new FMLClientSetupEvent());
        post(Mod.EventBusSubscriber.Bus.MOD, new RegisterKeyMappingsEvent(keyMappings));
        startServer();
        logIn(Map.of());
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs one host action. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "press" -> {
                keyMappings.forEach(key -> key.click(InputConstants.KEY_U));
                clientTick();
            }
            case "tick" -> {
                for (int tick = 0; tick < Integer.parseInt(words[1]); tick++) {
                    serverTick();
                }
            }
            case "relog" -> logIn(logOut());
            case "restart" -> {
                post(Mod.EventBusSubscriber.Bus.FORGE, new ServerStoppingEvent(server));
                Map<MobEffect, MobEffectInstance> kept = logOut();
                server.m_129783_().m_8895_().save();
                post(Mod.EventBusSubscriber.Bus.FORGE, new ServerStoppedEvent(server));
                gameTime = server.m_129783_().m_46467_();
                startServer();
                logIn(kept);
            }
            // Death here clears the same player's effects and posts only PlayerRespawnEvent. In
            // Minecraft a respawn builds a new ServerPlayer, and death also fires events such as
            // LivingDeathEvent before it.
            case "die" -> {
                player.effects().clear();
                post(Mod.EventBusSubscriber.Bus.FORGE, new PlayerEvent.PlayerRespawnEvent(player));
            }
            case "resize" -> client.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "show" -> show(words.length == 3 ? Integer.parseInt(words[1]) : -1, words.length == 3 ? Integer.parseInt(words[2]) : -1);
            case "" -> { }
            default -> screenAction(words);
        }
    }

    private void screenAction(String[] words) {
        Screen screen = client.f_91080_;
        if (screen == null) {
            out.println("no screen open");
            return;
        }
        if (words[0].equals("esc")) {
            screen.keyPressed(InputConstants.KEY_ESCAPE);
        } else if (words[0].equals("search")) {
            EditBox searchBox = (EditBox) screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
            if (click(screen, searchBox)) {
                retype(screen, searchBox, String.join(" ", List.of(words).subList(1, words.length)));
            }
        } else if (CARD_ACTIONS.contains(words[0])) {
            ContainerObjectSelectionList<?> list = (ContainerObjectSelectionList<?>) screen.children().stream()
                    .filter(ContainerObjectSelectionList.class::isInstance).findFirst().orElseThrow();
            List<AbstractWidget> widgets = list.m_6702_().stream().flatMap(entry -> entry.m_6702_().stream())
                    .map(AbstractWidget.class::cast).toList();
            AbstractWidget widget = widgets.get((Integer.parseInt(words[1]) - 1) * 4 + CARD_ACTIONS.indexOf(words[0]));
            if (click(screen, widget) && widget instanceof EditBox field) {
                retype(screen, field, words.length > 2 ? words[2] : "");
                screen.keyPressed(InputConstants.KEY_RETURN);
            }
        } else {
            screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                    .filter(button -> button.message().getString().equalsIgnoreCase(words[0])).findFirst()
                    .ifPresentOrElse(button -> click(screen, button), () -> out.println("no such action: " + words[0]));
        }
    }

    private boolean click(Screen screen, AbstractWidget widget) {
        boolean reached = screen.click(widget);
        if (!reached) {
            out.println("not active: " + widget.message().getString());
        }
        return reached;
    }

    /** Selects the field's whole text and types over it. */
    private static void retype(Screen screen, EditBox field, String text) {
        field.m_94144_("");
        text.chars().forEach(character -> screen.charTyped((char) character));
    }

    private void show(int mouseX, int mouseY) {
        if (client.f_91080_ == null) {
            out.println("no screen open");
        } else {
            GuiGraphics graphics = new GuiGraphics();
            client.f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
            graphics.drawn().forEach(out::println);
        }
        player.effects().values().forEach(effect -> out.println("effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect.effect())
                + " amplifier " + effect.m_19564_() + " ticks " + effect.m_19557_()));
    }

    private void startServer() {
        server = new MinecraftServer(savedData, gameTime);
        post(Mod.EventBusSubscriber.Bus.FORGE, new ServerStartingEvent(server));
    }

    /** The player joins with the effects the game kept for it; the client connects as that player. */
    private void logIn(Map<MobEffect, MobEffectInstance> kept) {
        player = new ServerPlayer(server, PLAYER_ID);
        player.effects().putAll(kept);
        server.m_6846_().m_11314_().add(player);
        client.connection = player;
        client.f_91074_ = player;
        client.f_91073_ = player.m_9236_();
        post(Mod.EventBusSubscriber.Bus.FORGE, new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private Map<MobEffect, MobEffectInstance> logOut() {
        post(Mod.EventBusSubscriber.Bus.FORGE, new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
        client.m_91152_(null);
        client.connection = null;
        client.f_91074_ = null;
        client.f_91073_ = null;
        return player.effects();
    }

    private void serverTick() {
        post(Mod.EventBusSubscriber.Bus.FORGE, new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tick();
        post(Mod.EventBusSubscriber.Bus.FORGE, new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        // Each server tick is followed by exactly one client tick on the same thread. In Minecraft
        // the integrated server and the client run on separate threads, and their ticks need not
        // pair up.
        clientTick();
    }

    private void clientTick() {
        post(Mod.EventBusSubscriber.Bus.FORGE, new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (client.f_91080_ != null) {
            client.f_91080_.m_86600_();
        }
        post(Mod.EventBusSubscriber.Bus.FORGE, new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Hands the event to each subscriber's @SubscribeEvent methods that take it, on the event's bus. */
    private void post(Mod.EventBusSubscriber.Bus bus, Object event) {
        for (Class<?> type : subscribers) {
            if (type.getAnnotation(Mod.EventBusSubscriber.class).bus() != bus) {
                continue;
            }
            // Listeners run in getMethods order, with no priority, cancellation or generic-type
            // check. Forge's event bus, by contrast, orders listeners by EventPriority.
            for (Method method : type.getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
