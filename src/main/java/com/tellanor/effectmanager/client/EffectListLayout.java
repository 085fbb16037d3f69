/*
 * Pure layout arithmetic shared by the screen and the list. Screen width gives list width, list
 * width gives the column count and row width, and row width plus column count gives the card
 * width. Each result is clamped to at least 1 so very small screens never produce zero or negative
 * sizes.
 */
package com.tellanor.effectmanager.client;

final class EffectListLayout {
    static final int MAX_LIST_WIDTH = 960;
    static final int LIST_OUTER_MARGIN = 4;
    static final int TARGET_TWO_COLUMN_LIST_WIDTH = 760;
    static final int MIN_CARD_WIDTH = 270;
    static final int CARD_GAP = 8;
    static final int ROW_SIDE_PADDING = 16;
    static final int SCROLLBAR_WIDTH = 6;
    static final int SCROLLBAR_RIGHT_MARGIN = 2;
    static final int SCROLLBAR_ALLOWANCE = SCROLLBAR_WIDTH + SCROLLBAR_RIGHT_MARGIN;
    /**
     * 16 + 270 * 2 + 8 + max(16, 8) = 580, the narrowest list where two minimum-width cards, the
     * gap, the padding and the scrollbar all fit.
     */
    static final int MIN_SAFE_TWO_COLUMN_LIST_WIDTH = ROW_SIDE_PADDING + (MIN_CARD_WIDTH * 2) + CARD_GAP
            + Math.max(ROW_SIDE_PADDING, SCROLLBAR_ALLOWANCE);
    /**
     * Evaluates to max(760, 580) = 760, so two columns start at a 760 px list.
     */
    static final int TWO_COLUMN_LIST_WIDTH = Math.max(TARGET_TWO_COLUMN_LIST_WIDTH, MIN_SAFE_TWO_COLUMN_LIST_WIDTH);

    private EffectListLayout() {
    }

    static int listWidthForScreen(int scaledScreenWidth) {
        // For example, a 1000 px screen gives 992, capped to 960. A 6 px screen gives 1.
        return Math.min(MAX_LIST_WIDTH, Math.max(1, scaledScreenWidth - (LIST_OUTER_MARGIN * 2)));
    }

    static int columnCountForListWidth(int availableListWidth) {
        return availableListWidth >= TWO_COLUMN_LIST_WIDTH ? 2 : 1;
    }

    static int rowWidth(int availableListWidth) {
        return Math.max(1, availableListWidth - (ROW_SIDE_PADDING * 2));
    }

    /**
     * Two columns split the row minus the gap, and integer division drops any odd pixel. One
     * column uses the whole row.
     */
    static int cardWidthForRow(int rowWidth, int columnCount) {
        return columnCount == 2
                ? Math.max(1, (rowWidth - CARD_GAP) / 2)
                : Math.max(1, rowWidth);
    }
}
