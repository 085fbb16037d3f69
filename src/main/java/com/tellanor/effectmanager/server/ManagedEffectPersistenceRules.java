/*
 * Static checks that decide whether a saved managed-effect record is well formed, whether a live
 * timed effect still matches its record, and whether an infinite effect needs reapplying. Records
 * are held to the level and duration bounds in ManagedEffectRules, and the matching checks compare
 * a record with an ActiveEffectState snapshot of the live effect.
 */
package com.tellanor.effectmanager.server;

import java.util.function.Predicate;

final class ManagedEffectPersistenceRules {
    /**
     * Allowed gap between saved and live remaining ticks: saved 1000 and live 965 drift by 35 and
     * match, while live 950 drifts by 50 and does not.
     */
    static final int TIMED_RECONCILIATION_TOLERANCE_TICKS = 40;

    private ManagedEffectPersistenceRules() {
    }

    /**
     * Rejects a null record, a blank id, a level out of range, an amplifier other than level minus
     * one, a negative game time, or an id the predicate refuses. Infinite records must store -1
     * remaining ticks, and timed ones 1 up to the configured tick count.
     */
    static boolean isValidPersistentRecord(PersistentManagedEffect record, Predicate<String> knownNonInstantEffect) {
        if (record == null
                || record.effectId().isBlank()
                || record.displayLevel() < ManagedEffectRules.MIN_DISPLAY_LEVEL
                || record.displayLevel() > ManagedEffectRules.MAX_DISPLAY_LEVEL
                || record.configuredDurationSeconds() < ManagedEffectRules.MIN_DURATION_SECONDS
                || record.configuredDurationSeconds() > ManagedEffectRules.MAX_DURATION_SECONDS
                || record.amplifier() != record.displayLevel() - 1
                || record.observedGameTime() < 0
                || !knownNonInstantEffect.test(record.effectId())) {
            return false;
        }
        if (record.infinite()) {
            return record.observedRemainingTicks() == -1;
        }
        int configuredTicks = ManagedEffectRules.timedDurationTicks(record.configuredDurationSeconds());
        return record.observedRemainingTicks() > 0
                && record.observedRemainingTicks() <= configuredTicks;
    }

    static boolean matchesTimedActiveEffect(PersistentManagedEffect expected, ActiveEffectState active) {
        if (expected == null || active == null || expected.infinite()) {
            return false;
        }
        // The Effect Manager always applies and replaces user-managed timed effects visibly.
        if (!active.present()
                || active.infiniteDuration()
                || active.amplifier() != expected.amplifier()
                || active.ambient()
                || !active.visible()
                || !active.showIcon()) {
            return false;
        }
        int remainingTicks = active.remainingTicks();
        if (remainingTicks <= 0
                || remainingTicks > ManagedEffectRules.timedDurationTicks(expected.configuredDurationSeconds())) {
            return false;
        }
        // Widening to long before subtracting keeps extreme tick values from overflowing.
        long drift = Math.abs((long) remainingTicks - expected.observedRemainingTicks());
        return drift <= TIMED_RECONCILIATION_TOLERANCE_TICKS;
    }

    /**
     * False for null or timed records; otherwise ManagedEffectRules decides, given -1 for live
     * amplifier and ticks when no snapshot exists.
     */
    static boolean shouldRestoreInfinity(PersistentManagedEffect record, ActiveEffectState active) {
        return record != null
                && record.infinite()
                && ManagedEffectRules.shouldRefreshInfinite(true,
                active != null && active.present(),
                active == null ? -1 : active.amplifier(),
                record.amplifier(),
                active == null ? -1 : active.remainingTicks());
    }

    record ActiveEffectState(
            boolean present,
            int remainingTicks,
            int amplifier,
            boolean infiniteDuration,
            boolean ambient,
            boolean visible,
            boolean showIcon) {
        /**
         * State for an absent effect, with every flag false.
         */
        static ActiveEffectState missing() {
            return new ActiveEffectState(false, -1, -1, false, false, false, false);
        }
    }
}
