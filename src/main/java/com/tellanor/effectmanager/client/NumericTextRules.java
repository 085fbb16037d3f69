package com.tellanor.effectmanager.client;

import java.math.BigInteger;

final class NumericTextRules {
    private NumericTextRules() {
    }

    /**
     * Accepts what may stand in a numeric field while typing: nothing, or ASCII digits only.
     */
    static boolean isTemporaryTextValid(String text) {
        // Empty text passes, as allMatch over no characters is true; digits outside ASCII fail.
        return text.chars().allMatch(character -> character >= '0' && character <= '9');
    }

    /**
     * Blank text gives emptyValue; digits are clamped to minimum..maximum, a number too large for
     * an int counting as maximum. The text is the value's decimal form, so "007" becomes "7".
     */
    static NormalizedValue normalize(String text, int minimum, int maximum, int emptyValue) {
        String trimmed = text.strip();
        // Clamping is done on the BigInteger before intValue, so "99999999999999999999" with
        // maximum 255 gives 255, not a wrapped int. Text with non-digits throws
        // NumberFormatException.
        int value = trimmed.isEmpty() ? emptyValue : new BigInteger(trimmed)
                .max(BigInteger.valueOf(minimum))
                .min(BigInteger.valueOf(maximum))
                .intValue();
        return new NormalizedValue(value, Integer.toString(value));
    }

    record NormalizedValue(int value, String text) {
    }
}
