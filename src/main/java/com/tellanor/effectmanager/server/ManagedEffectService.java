/*
 * Tracks, per player, the effects the player asked the server to manage. It applies them, follows
 * each timed one until it expires or diverges from the player's live instance, and keeps infinite
 * ones alive by reapplying a short instance. apply, clear and synchronize first call ensureLoaded,
 * which rebuilds in-memory records from ManagedEffectsSavedData once per session by checking them
 * against the player's live effects. cleanupExpiredTracking then drops stale timed records, and
 * persistManagedRecords writes the set back. Forge events drive loading, per-tick upkeep, saving,
 * wiping on respawn and resetting the static state.
 */
package com.tellanor.effectmanager.server;

import com.tellanor.effectmanager.network.EffectManagerNetwork;
import com.tellanor.effectmanager.network.packet.ApplyEffectsPacket;
import com.tellanor.effectmanager.network.packet.ManagedEffectsSyncPacket;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "intesa_effect_manager", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManagedEffectService {
    /**
     * In-memory records per player UUID, keyed by effect id. Both apply and ensureLoaded store
     * them through replace.
     */
    private static final ManagedEffectStore<ResourceLocation, ManagedEffect> MANAGED_EFFECTS = new ManagedEffectStore<>();
    /**
     * UUIDs already reconciled with saved data this session. Logout removes an entry, and respawn
     * adds one so that wiped records are not loaded again.
     */
    private static final Set<UUID> LOADED_PLAYERS = new HashSet<>();

    private ManagedEffectService() {
    }

    /**
     * Replaces the player's whole managed set with the packet's entries. Invalid or duplicate
     * entries are skipped while the valid rest still applies, and the player then gets the
     * validation-failure message instead of the success message.
     */
    public static void apply(ServerPlayer player, ApplyEffectsPacket packet) {
        ensureLoaded(player);
        // A malformed or oversized packet is rejected before any effect is touched, but the player
        // is still synced.
        if (packet.malformed() || packet.entries().size() > ApplyEffectsPacket.MAX_ENTRIES) {
            sendValidationFailure(player);
            synchronize(player);
            return;
        }

        boolean invalidInput = false;
        Map<ResourceLocation, ValidatedEffect> requested = new LinkedHashMap<>();
        for (ApplyEffectsPacket.Entry entry : packet.entries()) {
            try {
                ValidatedEffect validated = validate(entry);
                if (validated == null) {
                    invalidInput = true;
                    continue;
                }
                // When an effect id repeats, the first entry wins and the request is flagged
                // invalid.
                if (requested.putIfAbsent(validated.id(), validated) != null) {
                    invalidInput = true;
                }
            } catch (RuntimeException ignored) {
                invalidInput = true;
            }
        }

        // Cleaning first means timed records that have already lapsed are not counted as existing
        // in the loops below.
        cleanupExpiredTracking(player);
        UUID uuid = player.m_20148_();
        Map<ResourceLocation, ManagedEffect> existing = MANAGED_EFFECTS.getOrEmpty(uuid);

        // Only effects that were managed before and are missing from the request reach m_21195_
        // here. Requested ones are handled in the next loop.
        for (ManagedEffect previous : existing.values()) {
            if (!requested.containsKey(previous.id())) {
                player.m_21195_(previous.effect());
            }
        }

        Map<ResourceLocation, ManagedEffect> replacements = new LinkedHashMap<>();
        for (ValidatedEffect effect : requested.values()) {
            // m_21195_ runs first only for effects already under management. An effect of the same
            // type that is not managed is offered without that call.
            if (existing.containsKey(effect.id())) {
                player.m_21195_(effect.effect());
            }

            int amplifier = ManagedEffectRules.amplifierForDisplayLevel(effect.displayLevel());
            int durationTicks = ManagedEffectRules.appliedDurationTicks(effect.infinite(), effect.durationSeconds());
            // The flags false, true, true are the same ones refreshManagedInfinity and
            // ensureLoaded use, so refreshed and restored instances are built identically.
            MobEffectInstance instance = new MobEffectInstance(
                    effect.effect(),
                    durationTicks,
                    amplifier,
                    false,
                    true,
                    true
            );
            // A record is kept only if m_7292_ returns true, so a refused effect is neither
            // tracked nor persisted. A timed record stores an absolute expiration: game time 1,000
            // with 30 seconds gives 1,600. An infinite record stores -1.
            if (player.m_7292_(instance)) {
                replacements.put(
                        effect.id(),
                        new ManagedEffect(
                                effect.id(),
                                effect.effect(),
                                effect.displayLevel(),
                                effect.durationSeconds(),
                                effect.infinite(),
                                amplifier,
                                effect.infinite() ? -1L : player.m_9236_().m_46467_() + durationTicks
                        )
                );
            }
        }

        // An empty replacement deletes the player's entry, so a request with no entries leaves
        // nothing tracked.
        MANAGED_EFFECTS.replace(uuid, replacements);
        // Passing true writes the records even when the schema is unsupported. Cleanup, tick and
        // logout pass false and skip the write in that case.
        persistManagedRecords(player, true);

        if (invalidInput) {
            sendValidationFailure(player);
        } else {
            player.m_213846_(Component.m_237115_("message.intesa_effect_manager.applied"));
        }
        synchronize(player);
    }

    /**
     * Cleanup runs first, so an effect whose timed record no longer matched the live instance is
     * left on the player; only effects still tracked reach m_21195_.
     */
    public static void clear(ServerPlayer player) {
        ensureLoaded(player);
        cleanupExpiredTracking(player);
        Map<ResourceLocation, ManagedEffect> existing = MANAGED_EFFECTS.remove(player.m_20148_());
        if (existing != null) {
            for (ManagedEffect effect : existing.values()) {
                player.m_21195_(effect.effect());
            }
        }
        // clearPlayer runs here regardless of schemaSupported, unlike in the respawn handler.
        savedData(player).clearPlayer(player.m_20148_());
        player.m_213846_(Component.m_237115_("message.intesa_effect_manager.cleared"));
        synchronize(player);
    }

    /**
     * Runs cleanup first, so lapsed timed effects are not reported. The packet goes only to this
     * player; every entry's second field is true, and an empty set still sends a packet with no
     * entries.
     */
    public static void synchronize(ServerPlayer player) {
        ensureLoaded(player);
        cleanupExpiredTracking(player);
        List<ManagedEffectsSyncPacket.Entry> entries = MANAGED_EFFECTS.getOrEmpty(player.m_20148_()).values().stream()
                .map(effect -> new ManagedEffectsSyncPacket.Entry(
                        effect.id().toString(),
                        true,
                        effect.displayLevel(),
                        effect.configuredDurationSeconds(),
                        effect.infinite()
                ))
                .toList();
        EffectManagerNetwork.channel().send(
                PacketDistributor.PLAYER.with(() -> player),
                new ManagedEffectsSyncPacket(entries)
        );
    }

    /**
     * Returns null for a null entry, a level outside 1 to 255, or a duration outside 1 to 86,400
     * seconds. It also returns null for an id missing from the effect registry or an effect whose
     * m_8093_ is true. The duration range is enforced even for infinite entries.
     */
    private static ValidatedEffect validate(ApplyEffectsPacket.Entry entry) {
        if (entry == null
                || entry.displayLevel() < ManagedEffectRules.MIN_DISPLAY_LEVEL
                || entry.displayLevel() > ManagedEffectRules.MAX_DISPLAY_LEVEL
                || entry.durationSeconds() < ManagedEffectRules.MIN_DURATION_SECONDS
                || entry.durationSeconds() > ManagedEffectRules.MAX_DURATION_SECONDS) {
            return null;
        }

        ResourceLocation id = ResourceLocation.m_135820_(entry.effectId());
        if (id == null || !ForgeRegistries.MOB_EFFECTS.containsKey(id)) {
            return null;
        }
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null || effect.m_8093_()) {
            return null;
        }

        return new ValidatedEffect(
                id,
                effect,
                entry.displayLevel(),
                entry.durationSeconds(),
                entry.infinite()
        );
    }

    /**
     * Drops timed records whose effect is gone, differs in amplifier or remaining time, or has
     * passed its expiration game time. Infinite records always survive. Saved data is rewritten
     * only when something was removed.
     */
    private static void cleanupExpiredTracking(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Map<ResourceLocation, ManagedEffect> existing = MANAGED_EFFECTS.get(uuid);
        if (existing == null) {
            return;
        }

        long currentGameTime = player.m_9236_().m_46467_();
        boolean changed = false;
        for (Iterator<ManagedEffect> iterator = existing.values().iterator(); iterator.hasNext();) {
            ManagedEffect effect = iterator.next();
            MobEffectInstance activeEffect = player.m_21124_(effect.effect());
            // Infinite records count as matching without looking at the live instance; the
            // periodic refresh is what keeps them present.
            boolean activeEffectMatches = effect.infinite()
                    || (activeEffect != null && matchesManagedTimedInstance(effect, activeEffect, currentGameTime));
            if (ManagedEffectRules.shouldRemoveTimedRecord(
                    effect.infinite(),
                    currentGameTime,
                    effect.expirationGameTime(),
                    activeEffectMatches,
                    activeEffect == null ? -1 : activeEffect.m_19564_(),
                    effect.amplifier()
            )) {
                iterator.remove();
                changed = true;
            }
        }
        // Removing the last record leaves an empty map in the store. This call deletes it so later
        // get calls return null.
        MANAGED_EFFECTS.removeIfEmpty(uuid);
        if (changed) {
            persistManagedRecords(player, false);
        }
    }

    /**
     * Builds the saved record this effect would have now and lets ManagedEffectPersistenceRules
     * compare it with the live instance, so cleanup and loading share one matching rule. Example:
     * expiration 1,600 at game time 1,000 expects 600 remaining ticks. A remaining value of zero
     * or less, or one above int range, fails before the cast.
     */
    private static boolean matchesManagedTimedInstance(
            ManagedEffect effect,
            MobEffectInstance active,
            long currentGameTime
    ) {
        if (active == null) {
            return false;
        }
        long remaining = effect.expirationGameTime() - currentGameTime;
        if (remaining <= 0L || remaining > Integer.MAX_VALUE) {
            return false;
        }
        PersistentManagedEffect expected = new PersistentManagedEffect(
                effect.id().toString(),
                effect.displayLevel(),
                false,
                effect.configuredDurationSeconds(),
                effect.amplifier(),
                (int) remaining,
                0L
        );
        return ManagedEffectPersistenceRules.matchesTimedActiveEffect(expected, activeState(active));
    }

    /**
     * Reapplies a 600-tick instance at the recorded amplifier for each infinite record that is
     * absent, has another amplifier, or has under 300 ticks left. If m_7292_ returns false, the
     * record stays and the same check repeats at the next refresh interval.
     */
    private static void refreshManagedInfinity(ServerPlayer player) {
        Map<ResourceLocation, ManagedEffect> existing = MANAGED_EFFECTS.get(player.m_20148_());
        if (existing == null) {
            return;
        }
        for (ManagedEffect effect : existing.values()) {
            MobEffectInstance active = player.m_21124_(effect.effect());
            if (ManagedEffectRules.shouldRefreshInfinite(
                    effect.infinite(),
                    active != null,
                    active == null ? -1 : active.m_19564_(),
                    effect.amplifier(),
                    active == null ? -1 : active.m_19557_()
            )) {
                player.m_7292_(new MobEffectInstance(
                        effect.effect(),
                        ManagedEffectRules.INFINITE_INTERNAL_DURATION_TICKS,
                        effect.amplifier(),
                        false,
                        true,
                        true
                ));
            }
        }
    }

    private static void sendValidationFailure(ServerPlayer player) {
        player.m_213846_(Component.m_237115_("message.intesa_effect_manager.validation_failed"));
    }

    /**
     * Runs at most once per UUID until logout or a server start or stop clears the flag. Saved
     * records that fail validation or no longer resolve are dropped. Infinite records that resolve
     * are kept and reapplied when shouldRestoreInfinity allows it. Timed records survive only if
     * the live instance matches them.
     */
    private static void ensureLoaded(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // add returns false when the UUID is already present, which is what limits loading to once
        // per session.
        if (!LOADED_PLAYERS.add(uuid)) {
            return;
        }

        ManagedEffectsSavedData savedData = savedData(player);
        Map<String, PersistentManagedEffect> persisted = savedData.recordsFor(uuid);
        Map<ResourceLocation, ManagedEffect> reconciled = new LinkedHashMap<>();
        Map<String, PersistentManagedEffect> persistedAfterLoad = new LinkedHashMap<>();
        long currentGameTime = player.m_9236_().m_46467_();
        // Level time sets the in-memory expiration, while overworld time stamps saved
        // observations, the same clock persistManagedRecords uses.
        long overworldGameTime = player.f_8924_.m_129783_().m_46467_();
        for (PersistentManagedEffect record : persisted.values()) {
            MobEffect effect = resolvePersistentEffect(record);
            if (effect == null) {
                continue;
            }
            ResourceLocation id = ResourceLocation.m_135820_(record.effectId());
            if (id == null) {
                continue;
            }

            MobEffectInstance active = player.m_21124_(effect);
            ManagedEffectPersistenceRules.ActiveEffectState state = activeState(active);
            if (record.infinite()) {
                reconciled.put(
                        id,
                        new ManagedEffect(
                                id,
                                effect,
                                record.displayLevel(),
                                record.configuredDurationSeconds(),
                                true,
                                record.amplifier(),
                                -1L
                        )
                );
                persistedAfterLoad.put(record.effectId(), record);
                if (ManagedEffectPersistenceRules.shouldRestoreInfinity(record, state)) {
                    player.m_7292_(new MobEffectInstance(
                            effect,
                            ManagedEffectRules.INFINITE_INTERNAL_DURATION_TICKS,
                            record.amplifier(),
                            false,
                            true,
                            true
                    ));
                }
                continue;
            }

            if (!ManagedEffectPersistenceRules.matchesTimedActiveEffect(record, state)) {
                continue;
            }
            // The expiration is rebuilt from the live instance rather than the saved ticks: 400
            // ticks left at level time 5,000 gives 5,400.
            int activeDuration = active.m_19557_();
            reconciled.put(
                    id,
                    new ManagedEffect(
                            id,
                            effect,
                            record.displayLevel(),
                            record.configuredDurationSeconds(),
                            false,
                            record.amplifier(),
                            currentGameTime + activeDuration
                    )
            );
            persistedAfterLoad.put(
                    record.effectId(),
                    record.withObservation(activeDuration, overworldGameTime)
            );
        }

        MANAGED_EFFECTS.replace(uuid, reconciled);
        // With an unsupported schema, saved data stays as it was even though in-memory tracking
        // has already been rebuilt.
        if (savedData.schemaSupported()) {
            savedData.replacePlayer(uuid, persistedAfterLoad);
        }
    }

    /**
     * Returns null unless the record passes the persistence validation, with
     * isKnownNonInstantEffect as the id check. Only then is the effect looked up by its parsed id.
     */
    private static MobEffect resolvePersistentEffect(PersistentManagedEffect record) {
        if (!ManagedEffectPersistenceRules.isValidPersistentRecord(
                record,
                ManagedEffectService::isKnownNonInstantEffect
        )) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(record.effectId());
        return id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
    }

    /**
     * Applies the same registry and m_8093_ test that validate applies to packet entries, in the
     * string form the persistence rules take.
     */
    private static boolean isKnownNonInstantEffect(String effectId) {
        ResourceLocation id = ResourceLocation.m_135820_(effectId);
        if (id == null || !ForgeRegistries.MOB_EFFECTS.containsKey(id)) {
            return false;
        }
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        return effect != null && !effect.m_8093_();
    }

    /**
     * Takes a snapshot of the live instance's remaining duration, amplifier and four further
     * properties, or the missing state when no instance is active.
     */
    private static ManagedEffectPersistenceRules.ActiveEffectState activeState(MobEffectInstance active) {
        if (active == null) {
            return ManagedEffectPersistenceRules.ActiveEffectState.missing();
        }
        return new ManagedEffectPersistenceRules.ActiveEffectState(
                true,
                active.m_19557_(),
                active.m_19564_(),
                active.m_267577_(),
                active.m_19571_(),
                active.m_19572_(),
                active.m_19575_()
        );
    }

    private static ManagedEffectsSavedData savedData(ServerPlayer player) {
        return ManagedEffectsSavedData.get(player.f_8924_);
    }

    /**
     * Rewrites the player's saved records from memory, stamped with overworld game time. Infinite
     * records save -1 remaining ticks. A timed record saves the live remaining duration, but is
     * left out when its instance is gone or its amplifier changed, though it stays tracked in
     * memory.
     */
    private static void persistManagedRecords(ServerPlayer player, boolean explicitMutation) {
        ManagedEffectsSavedData savedData = savedData(player);
        if (!explicitMutation && !savedData.schemaSupported()) {
            return;
        }

        Map<ResourceLocation, ManagedEffect> existing = MANAGED_EFFECTS.getOrEmpty(player.m_20148_());
        Map<String, PersistentManagedEffect> records = new LinkedHashMap<>();
        long observedGameTime = player.f_8924_.m_129783_().m_46467_();
        for (ManagedEffect effect : existing.values()) {
            int remainingTicks = -1;
            if (!effect.infinite()) {
                MobEffectInstance active = player.m_21124_(effect.effect());
                if (active == null || active.m_19564_() != effect.amplifier()) {
                    continue;
                }
                remainingTicks = active.m_19557_();
            }
            records.put(
                    effect.id().toString(),
                    new PersistentManagedEffect(
                            effect.id().toString(),
                            effect.displayLevel(),
                            effect.infinite(),
                            effect.configuredDurationSeconds(),
                            effect.amplifier(),
                            remainingTicks,
                            observedGameTime
                    )
            );
        }
        savedData.replacePlayer(player.m_20148_(), records);
    }

    /**
     * Lets the tick handler skip the save for players with no tracked effects or only infinite
     * ones, since only timed remaining durations change from tick to tick.
     */
    private static boolean hasManagedTimedEffects(ServerPlayer player) {
        return MANAGED_EFFECTS.getOrEmpty(player.m_20148_()).values().stream()
                .anyMatch(effect -> !effect.infinite());
    }

    /**
     * Loading at login restores infinite effects right away instead of waiting for the first tick.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            ensureLoaded(serverPlayer);
        }
    }

    /**
     * Runs once per tick at the END phase for every online player: load if needed, clean up, and
     * save timed records. Infinite effects are refreshed when m_129921_ is a multiple of 100, so
     * 200 refreshes and 250 does not.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        boolean refreshInfinity = event.getServer().m_129921_() % ManagedEffectRules.INFINITE_REFRESH_INTERVAL_TICKS == 0;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ensureLoaded(player);
            cleanupExpiredTracking(player);
            if (hasManagedTimedEffects(player)) {
                persistManagedRecords(player, false);
            }
            if (refreshInfinity) {
                refreshManagedInfinity(player);
            }
        }
    }

    /**
     * Cleans and saves a leaving player's records, then calls m_77762_ if the schema is supported.
     * Clearing both the records and the loaded flag makes the next login reload from saved data.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureLoaded(player);
            cleanupExpiredTracking(player);
            persistManagedRecords(player, false);
            ManagedEffectsSavedData savedData = savedData(player);
            if (savedData.schemaSupported()) {
                savedData.m_77762_();
            }
            MANAGED_EFFECTS.remove(player.m_20148_());
            LOADED_PLAYERS.remove(player.m_20148_());
        }
    }

    /**
     * A respawn discards tracking and, if the schema is supported, the saved records. Marking the
     * UUID as loaded stops ensureLoaded from restoring anything later in the session.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.m_20148_();
            MANAGED_EFFECTS.remove(uuid);
            ManagedEffectsSavedData savedData = savedData(player);
            if (savedData.schemaSupported()) {
                savedData.clearPlayer(uuid);
            }
            LOADED_PLAYERS.add(uuid);
        }
    }

    /**
     * Static state lives across servers in one JVM, so it is reset here and again after the server
     * stops.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MANAGED_EFFECTS.clear();
        LOADED_PLAYERS.clear();
    }

    /**
     * Saves every online player's cleaned records while the players are still present, then calls
     * m_77762_ once on the shared saved data.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ensureLoaded(player);
            cleanupExpiredTracking(player);
            persistManagedRecords(player, false);
        }
        ManagedEffectsSavedData savedData = ManagedEffectsSavedData.get(event.getServer());
        if (savedData.schemaSupported()) {
            savedData.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        MANAGED_EFFECTS.clear();
        LOADED_PLAYERS.clear();
    }

    /**
     * An entry that passed validate, with its registry effect resolved. The duration is kept even
     * for infinite entries.
     */
    private record ValidatedEffect(
            ResourceLocation id,
            MobEffect effect,
            int displayLevel,
            int durationSeconds,
            boolean infinite
    ) {
    }

    /**
     * expirationGameTime is the level game time at which a timed effect ends, or -1 for an
     * infinite one. configuredDurationSeconds is the requested duration that sync packets report
     * back.
     */
    private record ManagedEffect(
            ResourceLocation id,
            MobEffect effect,
            int displayLevel,
            int configuredDurationSeconds,
            boolean infinite,
            int amplifier,
            long expirationGameTime
    ) {
    }
}
