/*
 * Holds one effect's editable choice: whether it is selected or infinite, its level and its
 * duration in seconds, starting at 1 and 60, the values reset restores.
 */
package com.tellanor.effectmanager.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;

final class EffectSelection {
    private final MobEffect effect;
    private boolean selected;
    private boolean infinite;
    private int level = 1;
    private int durationSeconds = 60;

    EffectSelection(final MobEffect effect) {
        this.effect = effect;
    }

    MobEffect effect() {
        return this.effect;
    }

    Component name() {
        return this.effect.m_19482_();
    }

    boolean selected() {
        return this.selected;
    }

    void setSelected(final boolean selected) {
        this.selected = selected;
    }

    boolean infinite() {
        return this.infinite;
    }

    void setInfinite(final boolean infinite) {
        this.infinite = infinite;
    }

    int level() {
        return this.level;
    }

    void setLevel(final int level) {
        // Clamps into 1 to 255, so 0 becomes 1 and 300 becomes 255.
        this.level = Math.max(1, Math.min(255, level));
    }

    int durationSeconds() {
        return this.durationSeconds;
    }

    void setDurationSeconds(final int durationSeconds) {
        // Only a lower bound of 1 applies here; larger values pass through unchanged.
        this.durationSeconds = Math.max(1, durationSeconds);
    }

    void reset() {
        this.selected = false;
        this.infinite = false;
        this.level = 1;
        this.durationSeconds = 60;
    }
}
