/*
 * Range checks and conversions for managed effects. Display levels 1 to 255 map to amplifiers 0 to
 * 254, and timed durations of 1 to 86,400 seconds become ticks at 20 per second. Infinite effects
 * are applied as a 600-tick instance that is renewed. The two predicates use the observed active
 * effect to decide when a timed record is dropped and when an infinite effect is reapplied.
 */
package com.tellanor.effectmanager.server;

final class ManagedEffectRules {
    static final int MIN_DISPLAY_LEVEL = 1;
    static final int MAX_DISPLAY_LEVEL = 255;
    static final int MIN_DURATION_SECONDS = 1;
    static final int MAX_DURATION_SECONDS = 86_400;
    static final int TICKS_PER_SECOND = 20;
    /**
     * Infinite effects are applied for 30 seconds, which is 600 ticks, and are renewed before they
     * run out.
     */
    static final int INFINITE_INTERNAL_DURATION_TICKS = 30 * TICKS_PER_SECOND;
    static final int INFINITE_REFRESH_INTERVAL_TICKS = 5 * TICKS_PER_SECOND;
    /**
     * Example with refresh checks every 100 ticks: an instance at 350 ticks is left alone, drops
     * to 250 by the next check, and is then renewed to 600.
     */
    static final int INFINITE_REFRESH_THRESHOLD_TICKS = 15 * TICKS_PER_SECOND;

    private ManagedEffectRules() {
    }

    /**
     * Level 1 gives amplifier 0 and level 255 gives 254. Any other level throws
     * IllegalArgumentException.
     */
    static int amplifierForDisplayLevel(int level) {
        if (level < MIN_DISPLAY_LEVEL || level > MAX_DISPLAY_LEVEL) {
            throw new IllegalArgumentException("Display level is outside the supported range");
        }
        return level - MIN_DISPLAY_LEVEL;
    }

    /**
     * The range check caps the product at 1,728,000, so multiplyExact cannot overflow for accepted
     * input.
     */
    static int timedDurationTicks(int durationSeconds) {
        if (durationSeconds < MIN_DURATION_SECONDS || durationSeconds > MAX_DURATION_SECONDS) {
            throw new IllegalArgumentException("Duration is outside the supported range");
        }
        return Math.multiplyExact(durationSeconds, TICKS_PER_SECOND);
    }

    /**
     * When infinite is true, durationSeconds is neither used nor range-checked.
     */
    static int appliedDurationTicks(boolean infinite, int durationSeconds) {
        return infinite ? INFINITE_INTERNAL_DURATION_TICKS : timedDurationTicks(durationSeconds);
    }

    /**
     * Infinite records are never removed here. Expiration is inclusive: with expiration 1,000, the
     * record is removed at game time 1,000.
     */
    static boolean shouldRemoveTimedRecord(
            boolean infinite,
            long currentGameTime,
            long expirationGameTime,
            boolean activeEffectMatches,
            int activeAmplifier,
            int expectedAmplifier
    ) {
        return !infinite && (!activeEffectMatches || activeAmplifier != expectedAmplifier
                || currentGameTime >= expirationGameTime);
    }

    /**
     * Example: 299 remaining ticks triggers a refresh, but 300 does not. Timed effects always
     * return false.
     */
    static boolean shouldRefreshInfinite(
            boolean infinite,
            boolean activeEffectMatches,
            int activeAmplifier,
            int expectedAmplifier,
            int activeDurationTicks
    ) {
        return infinite && (!activeEffectMatches || activeAmplifier != expectedAmplifier
                || activeDurationTicks < INFINITE_REFRESH_THRESHOLD_TICKS);
    }

}
