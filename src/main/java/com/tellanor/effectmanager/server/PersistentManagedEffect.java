/*
 * Immutable record holding one effect's configured settings plus its last observed remaining ticks
 * and game time; withObservation returns a copy with only those two observation fields replaced.
 */
package com.tellanor.effectmanager.server;

import java.util.Objects;

record PersistentManagedEffect(
        String effectId,
        int displayLevel,
        boolean infinite,
        int configuredDurationSeconds,
        int amplifier,
        int observedRemainingTicks,
        long observedGameTime
) {
    PersistentManagedEffect {
        // Only effectId is null-checked: a null id throws NullPointerException with message
        // "effectId", while the primitive fields need no check.
        Objects.requireNonNull(effectId, "effectId");
    }

    PersistentManagedEffect withObservation(int remainingTicks, long gameTime) {
        return new PersistentManagedEffect(effectId, displayLevel, infinite, configuredDurationSeconds, amplifier, remainingTicks, gameTime);
    }
}
