/*
 * Checks ManagedEffectPersistenceRules on PersistentManagedEffect records against
 * ActiveEffectState snapshots of a live instance. Each record is built from an id, a level, an
 * infinite flag, seconds, an amplifier, observed remaining ticks and a long. The tests cover
 * whether a stored record may be kept, whether a timed record still matches its instance, and when
 * an infinite record must be restored.
 */
package com.tellanor.effectmanager.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellanor.effectmanager.server.ManagedEffectPersistenceRules.ActiveEffectState;

import org.junit.jupiter.api.Test;

class ManagedEffectPersistenceRulesTest {
    /**
     * Stores level 2 as amplifier 1, with -1 observed ticks, which is the form an infinite record
     * needs; giving it 100 ticks makes it invalid.
     */
    private static final PersistentManagedEffect INFINITE = new PersistentManagedEffect("minecraft:speed", 2, true, 60, 1, -1, 0L);

    @Test
    void aRecordIsValidOnlyWithConsistentSettingsAndObservation() {
        assertTrue(ManagedEffectPersistenceRules.isValidPersistentRecord(timed(1200), id -> true));
        assertTrue(ManagedEffectPersistenceRules.isValidPersistentRecord(INFINITE, id -> true));
        // 60 seconds is 1200 ticks, so a timed record may show from 1 to 1200 remaining; 1201 and
        // 0 fail. A failing id check, amplifier 2 for level 2, a blank id and level 256 each make
        // a record invalid as well.
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(timed(1200), id -> false));
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(timed(1201), id -> true));
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(timed(0), id -> true));
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(INFINITE.withObservation(100, 0L), id -> true));
        // A negative second observation value is refused too.
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(timed(100).withObservation(100, -1L), id -> true));
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(
                new PersistentManagedEffect("minecraft:speed", 2, false, 60, 2, 100, 0L), id -> true));
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(
                new PersistentManagedEffect(" ", 2, false, 60, 1, 100, 0L), id -> true));
        assertFalse(ManagedEffectPersistenceRules.isValidPersistentRecord(
                new PersistentManagedEffect("minecraft:speed", 256, false, 60, 255, 100, 0L), id -> true));
    }

    @Test
    void aTimedRecordMatchesAVisibleInstanceOfItsAmplifierWithinFortyTicksOfDrift() {
        // Drift is measured from the record's 1000 ticks: 1040 matches and 1041 does not.
        // timed(1190) against 1201 is only 11 apart yet fails, because 1201 is more than the 1200
        // ticks a 60-second effect can have.
        assertTrue(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), active(1040)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), active(1041)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1190), active(1201)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), ActiveEffectState.missing()));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(INFINITE, active(1000)));
        // Each of these five states differs from active() in one argument, either the amplifier or
        // one flag, and each one breaks the match.
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), new ActiveEffectState(true, 1000, 2, false, false, true, true)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), new ActiveEffectState(true, 1000, 1, true, false, true, true)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), new ActiveEffectState(true, 1000, 1, false, true, true, true)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), new ActiveEffectState(true, 1000, 1, false, false, false, true)));
        assertFalse(ManagedEffectPersistenceRules.matchesTimedActiveEffect(timed(1000), new ActiveEffectState(true, 1000, 1, false, false, true, false)));
    }

    @Test
    void onlyAnInfiniteRecordIsRestoredAndOnlyWhenItsInstanceNeedsIt() {
        // A missing instance brings an infinite record back; a present instance does not. A timed
        // record is never restored.
        assertTrue(ManagedEffectPersistenceRules.shouldRestoreInfinity(INFINITE, ActiveEffectState.missing()));
        assertFalse(ManagedEffectPersistenceRules.shouldRestoreInfinity(INFINITE, active(500)));
        assertFalse(ManagedEffectPersistenceRules.shouldRestoreInfinity(timed(100), ActiveEffectState.missing()));
    }

    /** Level 2 for 60 seconds, seen with this many ticks left. */
    private static PersistentManagedEffect timed(int remainingTicks) {
        return new PersistentManagedEffect("minecraft:speed", 2, false, 60, 1, remainingTicks, 0L);
    }

    private static ActiveEffectState active(int remainingTicks) {
        // A present instance at amplifier 1, with the flag values that timed records match.
        return new ActiveEffectState(true, remainingTicks, 1, false, false, true, true);
    }
}
