/*
 * Checks ManagedEffectRules on two things: mapping displayed levels and seconds to game amplifiers
 * and ticks, and the per-tick decisions to drop a timed record or reapply an infinite effect.
 */
package com.tellanor.effectmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ManagedEffectRulesTest {
    @Test
    void levelsAndDurationsMapToTheGameAndRefuseValuesOutOfRange() {
        // The amplifier is the level minus one. Levels outside 1..255 and seconds outside 1..86400
        // throw.
        assertEquals(0, ManagedEffectRules.amplifierForDisplayLevel(1));
        assertEquals(254, ManagedEffectRules.amplifierForDisplayLevel(255));
        assertThrows(IllegalArgumentException.class, () -> ManagedEffectRules.amplifierForDisplayLevel(0));
        assertThrows(IllegalArgumentException.class, () -> ManagedEffectRules.amplifierForDisplayLevel(256));
        // 86400 s × 20 = 1,728,000 ticks. With the flag true, 5 seconds still gives 600 ticks;
        // false gives 5 × 20 = 100.
        assertEquals(1_728_000, ManagedEffectRules.timedDurationTicks(86_400));
        assertThrows(IllegalArgumentException.class, () -> ManagedEffectRules.timedDurationTicks(0));
        assertThrows(IllegalArgumentException.class, () -> ManagedEffectRules.timedDurationTicks(86_401));
        assertEquals(600, ManagedEffectRules.appliedDurationTicks(true, 5));
        assertEquals(100, ManagedEffectRules.appliedDurationTicks(false, 5));
    }

    @Test
    void timedRecordsGoWhenUnmatchedChangedOrDueAndInfiniteOnesNever() {
        // With the first flag true, the record is never removed. Otherwise it goes once the second
        // number reaches the third (100 of 100, but not 99), when the fourth flag is false, or
        // when the last two numbers differ.
        assertFalse(ManagedEffectRules.shouldRemoveTimedRecord(true, 500, -1, false, -1, 0));
        assertFalse(ManagedEffectRules.shouldRemoveTimedRecord(false, 99, 100, true, 0, 0));
        assertTrue(ManagedEffectRules.shouldRemoveTimedRecord(false, 100, 100, true, 0, 0));
        assertTrue(ManagedEffectRules.shouldRemoveTimedRecord(false, 99, 100, false, 0, 0));
        assertTrue(ManagedEffectRules.shouldRemoveTimedRecord(false, 99, 100, true, 1, 0));
    }

    @Test
    void infiniteEffectsAreReappliedWhenMissingChangedOrUnderThreeHundredTicks() {
        assertFalse(ManagedEffectRules.shouldRefreshInfinite(false, false, -1, 0, -1));
        assertTrue(ManagedEffectRules.shouldRefreshInfinite(true, false, -1, 0, -1));
        // An effect is reapplied when the second flag is false, when the third and fourth numbers
        // differ (1 against 0), or when fewer than 300 ticks remain: 299 refreshes and 300 does
        // not. A false first flag never refreshes.
        assertTrue(ManagedEffectRules.shouldRefreshInfinite(true, true, 1, 0, 600));
        assertTrue(ManagedEffectRules.shouldRefreshInfinite(true, true, 0, 0, 299));
        assertFalse(ManagedEffectRules.shouldRefreshInfinite(true, true, 0, 0, 300));
    }
}
