/*
 * Scrollable list of effect cards, filtered by name and laid out one or two cards per row
 * depending on width. Each card edits one EffectSelection: a selected checkbox, a level field (1
 * to 255), an infinite checkbox and a duration field in seconds (1 to 86400). Numeric text is
 * pushed to the model on Enter, on focus loss, when a field is disabled, or through
 * commitNumericFields. syncModels copies model changes back into existing widgets. During each
 * render the list clears the hovered name and cards may set it; renderHoveredTooltip then draws
 * it.
 */
package com.tellanor.effectmanager.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * The effects list is the full unfiltered set; rows are rebuilt from it on every filter or
 * refresh.
 */
final class EffectList extends ContainerObjectSelectionList<EffectList.Entry> {
    /**
     * Fits the two card lines: the checkbox line starts 3 px from the top, and the field line
     * starts at 52 - 18 - 3 = 31 and ends 3 px above the bottom.
     */
    static final int ROW_HEIGHT = 52;
    private final List<EffectSelection> effects;
    private final Font font;
    private final int columnCount;
    /**
     * Set only during render by a hovered card and cleared at the start of each render, so
     * renderHoveredTooltip must run after the list renders in the same frame.
     */
    private Component hoveredEffectName;

    EffectList(
            Minecraft minecraft,
            int width,
            int height,
            int y,
            int bottom,
            List<EffectSelection> effects) {
        super(minecraft, width, height, y, bottom, ROW_HEIGHT);
        this.effects = effects;
        this.font = minecraft.f_91062_;
        // Fixed for the list's lifetime, so a width change needs a new list. For example, width
        // 760 gives 2 columns and 759 gives 1.
        this.columnCount = EffectListLayout.columnCountForListWidth(width);
        this.f_93394_ = false;
        this.m_93471_(false);
    }

    /**
     * Jumps back to the top because the matching set, and so the row count, may have changed.
     */
    void filter(String query) {
        replaceFilteredEntries(query);
        m_93410_(0.0D);
    }

    /**
     * Keeps the scroll position across the rebuild. The cards are recreated from the models, so
     * field text that was never committed is not carried over.
     */
    void refresh(String query) {
        double scroll = m_93517_();
        replaceFilteredEntries(query);
        m_93410_(scroll);
    }

    void tick() {
        m_6702_().forEach(Entry::tick);
    }

    /**
     * Integer fields that differ from the model rewrite their text and send the normalized number
     * back to the model. Checkboxes change without calling their consumers.
     */
    void syncModels() {
        m_6702_().forEach(Entry::syncFromModel);
    }

    /**
     * Only cards in the current filtered rows are committed; rows filtered out have no widgets.
     */
    void commitNumericFields() {
        m_6702_().forEach(Entry::commitNumericFields);
    }

    void renderHoveredTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredEffectName != null) {
            graphics.m_280557_(font, hoveredEffectName, mouseX, mouseY);
        }
    }

    private void replaceFilteredEntries(String query) {
        // Matching is a case-insensitive substring test on the displayed name. A blank query
        // matches every effect, because every string contains the empty string.
        String normalizedQuery = query.strip().toLowerCase(Locale.ROOT);
        List<EffectSelection> matches = effects.stream()
                .filter(effect -> effect.name().getString().toLowerCase(Locale.ROOT).contains(normalizedQuery))
                .toList();
        // Capacity is the row count rounded up. For example, 5 matches in 2 columns gives (5 + 1)
        // / 2 = 3 rows.
        List<Entry> rows = new ArrayList<>((matches.size() + columnCount - 1) / columnCount);

        for (int index = 0; index < matches.size(); index += columnCount) {
            EffectSelection left = matches.get(index);
            // The right slot is filled only in two-column mode and only when a partner exists.
            // With 5 matches the rows are (0,1), (2,3), (4, empty).
            EffectSelection right = columnCount == 2 && index + 1 < matches.size() ? matches.get(index + 1) : null;
            rows.add(new Entry(this, left, right, font, columnCount));
        }

        // Drops the focus held by the old rows before they are replaced, so it cannot stay on a
        // widget that is no longer in the list.
        m_7522_(null);
        m_5988_(rows);
    }

    private void offerTooltip(Component effectName) {
        hoveredEffectName = effectName;
    }

    @Override
    public int m_5759_() {
        // Leaves 16 px of padding on each side. For example, a 760 px list has 728 px rows.
        return EffectListLayout.rowWidth(getWidth());
    }

    @Override
    protected int m_5756_() {
        // Places the scrollbar 8 px in from the right edge: 6 px of bar plus 2 px of margin.
        return getRight() - EffectListLayout.SCROLLBAR_ALLOWANCE;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared before the rows draw, so the tooltip disappears in the first frame after the
        // mouse leaves a name.
        hoveredEffectName = null;
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * One row holds one or two cards. The card widgets are flattened into a single list so that
     * input and narration reach every control in the row.
     */
    static final class Entry extends ContainerObjectSelectionList.Entry<Entry> {
        private final EffectCard leftCard;
        private final EffectCard rightCard;
        private final int columnCount;
        private final List<AbstractWidget> children;

        Entry(EffectList owner, EffectSelection left, EffectSelection right, Font font, int columnCount) {
            this.leftCard = new EffectCard(owner, left, font);
            this.rightCard = right == null ? null : new EffectCard(owner, right, font);
            this.columnCount = columnCount;

            // Each card contributes exactly four widgets.
            List<AbstractWidget> widgets = new ArrayList<>(rightCard == null ? 4 : 8);
            widgets.addAll(leftCard.children());
            if (rightCard != null) {
                widgets.addAll(rightCard.children());
            }
            this.children = List.copyOf(widgets);
        }

        void tick() {
            leftCard.tick();
            if (rightCard != null) {
                rightCard.tick();
            }
        }

        void syncFromModel() {
            leftCard.syncFromModel();
            if (rightCard != null) {
                rightCard.syncFromModel();
            }
        }

        void commitNumericFields() {
            leftCard.commitNumericFields();
            if (rightCard != null) {
                rightCard.commitNumericFields();
            }
        }

        @Override
        public void m_6311_(
                GuiGraphics graphics,
                int index,
                int top,
                int left,
                int width,
                int height,
                int mouseX,
                int mouseY,
                boolean hovered,
                float partialTick) {
            // Example: a 728 px row in two columns gives (728 - 8) / 2 = 360 px cards. The right
            // card starts 368 px after the left edge.
            int cardWidth = EffectListLayout.cardWidthForRow(width, columnCount);
            leftCard.render(graphics, mouseX, mouseY, partialTick, left, top, cardWidth, height);
            if (rightCard != null) {
                rightCard.render(graphics, mouseX, mouseY, partialTick, left + cardWidth + EffectListLayout.CARD_GAP, top, cardWidth, height);
            }
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            return children;
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            return children;
        }
    }

    /**
     * Draws one effect over a whole row slot and keeps its four widgets aligned with the shared
     * EffectSelection. Widgets are created once, then repositioned on every render.
     */
    private static final class EffectCard {
        private static final int ICON_SIZE = 18;
        private static final int FIELD_HEIGHT = 18;
        private static final int CHECKBOX_SIZE = 20;
        private static final int LEVEL_FIELD_WIDTH = 32;
        private static final int DURATION_FIELD_WIDTH = 42;
        /**
         * Translucent black fill and opaque grey border, both in ARGB.
         */
        private static final int CARD_BACKGROUND = 0x66000000;
        private static final int CARD_BORDER = 0xFF505050;
        /**
         * Opacity used for widgets that are turned off by the row's state.
         */
        private static final float DISABLED_ALPHA = 0.45F;

        private final EffectList owner;
        private final EffectSelection selection;
        private final Font font;
        private final Component effectName;
        private final Component levelLabel = Component.m_237115_("screen.intesa_effect_manager.level");
        private final Component infinityLabel = Component.m_237115_("screen.intesa_effect_manager.infinity");
        private final Component durationLabel = Component.m_237115_("screen.intesa_effect_manager.duration");
        private final ModelCheckbox selectedCheckbox;
        private final ModelCheckbox infinityCheckbox;
        private final IntegerEditBox levelField;
        private final IntegerEditBox durationField;
        private final List<AbstractWidget> children;

        EffectCard(EffectList owner, EffectSelection selection, Font font) {
            this.owner = owner;
            this.selection = selection;
            this.font = font;
            this.effectName = selection.name();

            // Writes the model first, so updateEnabledStates reads the new value.
            this.selectedCheckbox = new ModelCheckbox(effectName, selection.selected(), selected -> {
                selection.setSelected(selected);
                updateEnabledStates();
            });
            // Building the field normalizes the starting level and writes it back through
            // setLevel, so creating a card can change the model.
            this.levelField = new IntegerEditBox(
                    font,
                    LEVEL_FIELD_WIDTH,
                    FIELD_HEIGHT,
                    levelLabel,
                    1,
                    255,
                    1,
                    selection.level(),
                    selection::setLevel);
            this.infinityCheckbox = new ModelCheckbox(infinityLabel, selection.infinite(), infinite -> {
                selection.setInfinite(infinite);
                updateEnabledStates();
            });
            // Durations are limited to 1 to 86400 seconds, with 60 as the empty value passed to
            // normalization.
            this.durationField = new IntegerEditBox(
                    font,
                    DURATION_FIELD_WIDTH,
                    FIELD_HEIGHT,
                    durationLabel,
                    1,
                    86400,
                    60,
                    selection.durationSeconds(),
                    selection::setDurationSeconds);
            // This order is the order in which the row's controls are reached for focus and
            // narration.
            this.children = List.of(selectedCheckbox, levelField, infinityCheckbox, durationField);

            // Runs last because it reads and may commit both fields. Cards created for an
            // unselected effect start with their fields committed and disabled.
            updateEnabledStates();
        }

        List<AbstractWidget> children() {
            return children;
        }

        void tick() {
            levelField.m_94120_();
            durationField.m_94120_();
        }

        void syncFromModel() {
            selectedCheckbox.setSelectedValue(selection.selected());
            levelField.syncIntegerValue(selection.level());
            infinityCheckbox.setSelectedValue(selection.infinite());
            durationField.syncIntegerValue(selection.durationSeconds());
            updateEnabledStates();
        }

        void commitNumericFields() {
            levelField.commitValue();
            durationField.commitValue();
        }

        /**
         * Widget positions are set here on every frame, so their coordinates are only valid after
         * the card has rendered at least once.
         */
        void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int x, int y, int width, int height) {
            int right = x + width;
            graphics.m_280509_(x, y, right, y + height, CARD_BACKGROUND);
            graphics.m_280637_(x, y, width, height, CARD_BORDER);

            int firstLineY = y + 3;
            position(selectedCheckbox, x + 4, firstLineY);
            selectedCheckbox.m_88315_(graphics, mouseX, mouseY, partialTick);

            // The icon follows the checkbox with a 3 px gap: x + 4 + 20 + 3 = x + 27. The name
            // then starts at x + 49.
            int iconX = selectedCheckbox.m_252754_() + CHECKBOX_SIZE + 3;
            graphics.m_280159_(iconX, firstLineY + 1, 0, ICON_SIZE, ICON_SIZE, owner.f_93386_.m_91306_().m_118732_(selection.effect()));

            int nameX = iconX + ICON_SIZE + 4;
            // Clamped to at least 1 so a very narrow card still gets a positive clip width.
            int nameWidth = Math.max(1, right - nameX - 5);
            drawClippedText(graphics, effectName, nameX, firstLineY + 5, nameWidth, 0xFFFFFF);
            // The hover area spans the icon and the clipped name at icon height. It is ignored
            // when the mouse is outside the list, so names scrolled past the list edges never show
            // a tooltip.
            if (owner.m_5953_(mouseX, mouseY) && mouseX >= iconX && mouseX < nameX + nameWidth && mouseY >= firstLineY && mouseY < firstLineY + ICON_SIZE) {
                owner.offerTooltip(effectName);
            }

            // Anchored to the card bottom. With a 52 px row this is y + 31.
            int secondLineY = y + height - FIELD_HEIGHT - 3;
            int levelX = x + 5;
            graphics.m_280430_(font, levelLabel, levelX, secondLineY + 5, controlTextColor());
            position(levelField, levelX + font.m_92852_(levelLabel) + 3, secondLineY);
            levelField.m_88315_(graphics, mouseX, mouseY, partialTick);

            // Duration is aligned to the right edge, 5 px in, with its label 3 px to the left of
            // it.
            int durationFieldX = right - 5 - DURATION_FIELD_WIDTH;
            int durationLabelX = durationFieldX - 3 - font.m_92852_(durationLabel);
            graphics.m_280430_(font, durationLabel, durationLabelX, secondLineY + 5, durationTextColor());
            position(durationField, durationFieldX, secondLineY);
            durationField.m_88315_(graphics, mouseX, mouseY, partialTick);

            // Computed after the duration label because the infinity checkbox fills the space
            // between the level field and that label, minus 6 px on each side.
            int infinityX = levelField.m_252754_() + levelField.m_5711_() + 6;
            int infinityWidth = Math.max(1, durationLabelX - 6 - infinityX);
            infinityCheckbox.m_93674_(infinityWidth);
            position(infinityCheckbox, infinityX, secondLineY);
            infinityCheckbox.m_88315_(graphics, mouseX, mouseY, partialTick);
            // The checkbox shows no built-in label, so the text is drawn here and clipped to the
            // width left after the 20 px box.
            drawClippedText(graphics, infinityLabel, infinityX + CHECKBOX_SIZE + 2, secondLineY + 5,
                    Math.max(1, infinityWidth - CHECKBOX_SIZE - 2), controlTextColor());
        }

        /**
         * Three cases. If the text fits, it is drawn whole. If it does not, it is cut to the width
         * minus the ellipsis and the ellipsis is appended. If the width cannot even hold the
         * ellipsis, the ellipsis alone is drawn and may overflow.
         */
        private void drawClippedText(
                GuiGraphics graphics,
                Component text,
                int x,
                int y,
                int width,
                int color) {
            if (width <= 0) {
                return;
            }

            int ellipsisWidth = font.m_92852_(CommonComponents.f_238772_);
            FormattedCharSequence renderedText;
            if (font.m_92852_(text) <= width) {
                renderedText = text.m_7532_();
            } else if (width > ellipsisWidth) {
                FormattedText clipped = font.m_92854_(text, width - ellipsisWidth);
                renderedText = FormattedCharSequence.m_13696_(
                        Language.m_128107_().m_5536_(clipped),
                        CommonComponents.f_238772_.m_7532_());
            } else {
                renderedText = CommonComponents.f_238772_.m_7532_();
            }

            graphics.m_280648_(font, renderedText, x, y, color);
        }

        /**
         * Commits pending text before a field is disabled, so its number reaches the model. Level
         * is editable only when the effect is selected. Duration is editable only when the effect
         * is selected and not infinite.
         */
        private void updateEnabledStates() {
            boolean rowEnabled = selection.selected();
            if (!rowEnabled) {
                levelField.commitValue();
                durationField.commitValue();
            } else if (selection.infinite()) {
                durationField.commitValue();
            }

            levelField.setInputEnabled(rowEnabled);
            infinityCheckbox.f_93623_ = rowEnabled;
            infinityCheckbox.m_93650_(rowEnabled ? 1.0F : DISABLED_ALPHA);
            durationField.setInputEnabled(rowEnabled && !selection.infinite());
        }

        /**
         * Greys the labels under the same rule that disables their controls.
         */
        private int controlTextColor() {
            return selection.selected() ? 0xFFFFFF : 0x707070;
        }

        private int durationTextColor() {
            return selection.selected() && !selection.infinite() ? 0xFFFFFF : 0x707070;
        }

        private static void position(AbstractWidget widget, int x, int y) {
            widget.m_252865_(x);
            widget.m_253211_(y);
        }
    }

    /**
     * Checkbox that reports every user toggle to a consumer, plus a silent setter for syncing from
     * the model.
     */
    private static final class ModelCheckbox extends Checkbox {
        private final Consumer<Boolean> valueConsumer;

        ModelCheckbox(Component narration, boolean selected, Consumer<Boolean> valueConsumer) {
            // The final false hides the checkbox's own label; EffectCard draws the text beside it
            // with clipping.
            super(0, 0, EffectCard.CHECKBOX_SIZE, EffectCard.CHECKBOX_SIZE, narration, selected, false);
            this.valueConsumer = valueConsumer;
        }

        @Override
        public void m_5691_() {
            super.m_5691_();
            // Reports the state after the toggle has been applied.
            valueConsumer.accept(m_93840_());
        }

        // Toggles the checkbox without notifying the consumer.
        void setSelectedValue(boolean selected) {
            if (m_93840_() != selected) {
                super.m_5691_();
            }
        }
    }

    /**
     * Text field holding an integer within a minimum and maximum. Every keystroke is filtered, and
     * the number reaches the consumer only when committed or set.
     */
    private static final class IntegerEditBox extends EditBox {
        private final int minimum;
        private final int maximum;
        private final int emptyValue;
        private final IntConsumer valueConsumer;
        /**
         * The last number written to the consumer; syncIntegerValue compares against it.
         */
        private int integerValue;

        IntegerEditBox(
                Font font,
                int width,
                int height,
                Component narration,
                int minimum,
                int maximum,
                int emptyValue,
                int initialValue,
                IntConsumer valueConsumer) {
            super(font, 0, 0, width, height, narration);
            this.minimum = minimum;
            this.maximum = maximum;
            this.emptyValue = emptyValue;
            this.valueConsumer = valueConsumer;
            m_94199_(10);
            // Each edit is checked with the rules for text that is still being typed, so partial
            // input can appear before it is normalized.
            m_94153_(NumericTextRules::isTemporaryTextValid);
            setIntegerValue(initialValue);
        }

        /**
         * Stores the value, notifies the consumer and replaces the text, all with the normalized
         * result.
         */
        private void setIntegerValue(int value) {
            NumericTextRules.NormalizedValue normalized = NumericTextRules.normalize(
                    Integer.toString(value), minimum, maximum, emptyValue);
            integerValue = normalized.value();
            valueConsumer.accept(normalized.value());
            super.m_94144_(normalized.text());
        }

        /**
         * Changes the active flag, editability and opacity together so a disabled field looks
         * dimmed and rejects input.
         */
        void setInputEnabled(boolean enabled) {
            f_93623_ = enabled;
            m_94186_(enabled);
            m_93650_(enabled ? 1.0F : EffectCard.DISABLED_ALPHA);
        }

        void syncIntegerValue(int value) {
            NumericTextRules.NormalizedValue normalized = NumericTextRules.normalize(
                    Integer.toString(value), minimum, maximum, emptyValue);
            // Rewrites only when the number differs, so an unchanged model leaves the caret and
            // partial text alone.
            if (integerValue != normalized.value()) {
                setIntegerValue(normalized.value());
            }
        }

        /**
         * Always notifies the consumer, even when the number is unchanged. The text is replaced
         * only when the normalized form differs, which keeps the caret in place otherwise.
         */
        void commitValue() {
            NumericTextRules.NormalizedValue normalized = NumericTextRules.normalize(
                    m_94155_(), minimum, maximum, emptyValue);
            integerValue = normalized.value();
            valueConsumer.accept(normalized.value());
            if (!m_94155_().equals(normalized.text())) {
                super.m_94144_(normalized.text());
            }
        }

        @Override
        public void m_93692_(boolean focused) {
            // Commits only when focus is actually being lost, not when focus is set to false on a
            // field that already lacks it.
            if (m_93696_() && !focused) {
                commitValue();
            }
            super.m_93692_(focused);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Enter commits and reports the key as handled, so the screen does not also act on it.
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                commitValue();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
    }
}
