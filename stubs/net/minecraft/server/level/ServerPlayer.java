// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final UUID uuid;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public ServerPlayer(MinecraftServer server, UUID uuid) {
        this.f_8924_ = server;
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    /** Adds the effect, or replaces one of a lower amplifier, or of the same and shorter; false otherwise. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.effect());
        // Unlike the game, a weaker effect that outlasts the one replacing it is dropped here, not
        // kept to resume afterwards.
        if (current == null || instance.m_19564_() > current.m_19564_()
                || instance.m_19564_() == current.m_19564_() && length(instance) > length(current)) {
            effects.put(instance.effect(), instance);
            return true;
        }
        return false;
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** Reaches the client only while it is connected as this player. */
    public void m_213846_(Component message) {
        Minecraft client = Minecraft.m_91087_();
        if (client.connection == this) {
            client.chat.accept(message);
        }
    }

    public ServerLevel m_9236_() {
        return f_8924_.m_129783_();
    }

    /** Host: the active effects; the game keeps them with the player across logout and restart. */
    public Map<MobEffect, MobEffectInstance> effects() {
        return effects;
    }

    /** Host: one tick of every effect; those that run out are removed. */
    public void tickEffects() {
        effects.values().removeIf(instance -> !instance.tick());
    }

    private static long length(MobEffectInstance instance) {
        return instance.m_267577_() ? Long.MAX_VALUE : instance.m_19557_();
    }
}
