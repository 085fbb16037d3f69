/*
 * Checks the client rules that run without a game: NumericTextRules, for what a numeric field may
 * hold while typing and what it commits, and EffectListLayout, for list width, column count and
 * card width.
 */
package com.tellanor.effectmanager.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClientRulesTest {
    @Test
    void numericFieldsTakeOnlyAsciiDigitsWhileTyping() {
        assertTrue(NumericTextRules.isTemporaryTextValid(""));
        assertTrue(NumericTextRules.isTemporaryTextValid("0123456789"));
        assertFalse(NumericTextRules.isTemporaryTextValid("-1"));
        assertFalse(NumericTextRules.isTemporaryTextValid("1 2"));
        // This is a Unicode digit but not an ASCII one, so it is refused.
        assertFalse(NumericTextRules.isTemporaryTextValid("\u0663"));
    }

    @Test
    void normalizingGivesTheEmptyValueOrClampsAndRewritesTheText() {
        assertEquals(new NumericTextRules.NormalizedValue(60, "60"), NumericTextRules.normalize(" ", 1, 86_400, 60));
        assertEquals(new NumericTextRules.NormalizedValue(7, "7"), NumericTextRules.normalize("007", 1, 255, 1));
        assertEquals(new NumericTextRules.NormalizedValue(1, "1"), NumericTextRules.normalize("0", 1, 255, 1));
        // Twenty nines overflow int, yet the BigInteger clamp gives the maximum, 255, without
        // failing.
        assertEquals(new NumericTextRules.NormalizedValue(255, "255"), NumericTextRules.normalize("99999999999999999999", 1, 255, 1));
    }

    @Test
    void listLayoutSwitchesToTwoColumnsAtTheTargetWidthAndKeepsWidthsPositive() {
        assertEquals(1, EffectListLayout.columnCountForListWidth(759));
        assertEquals(2, EffectListLayout.columnCountForListWidth(760));
        assertEquals(960, EffectListLayout.listWidthForScreen(2000));
        // A 427-wide screen gives a 419-wide list, 8 less. A 4-wide screen would fall below zero
        // and is held at 1, as rowWidth(20) is.
        assertEquals(419, EffectListLayout.listWidthForScreen(427));
        assertEquals(1, EffectListLayout.listWidthForScreen(4));
        assertEquals(1, EffectListLayout.rowWidth(20));
        // Two cards in a 728-wide row get 360 each, which leaves 8 between them; an 8-wide row
        // still gives each card at least 1.
        assertEquals(360, EffectListLayout.cardWidthForRow(728, 2));
        assertEquals(728, EffectListLayout.cardWidthForRow(728, 1));
        assertEquals(1, EffectListLayout.cardWidthForRow(8, 2));
    }
}
