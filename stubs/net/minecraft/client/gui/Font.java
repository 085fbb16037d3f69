// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** Every character advances the same number of pixels. */
public class Font {
    /**
     * Fixed width, unlike the game's per-glyph widths.
     */
    private static final int ADVANCE = 6;

    public int m_92852_(FormattedText text) {
        return text.getString().length() * ADVANCE;
    }

    /** The longest start of the text that fits in the width. */
    public FormattedText m_92854_(FormattedText text, int width) {
        String whole = text.getString();
        String start = whole.substring(0, Math.min(whole.length(), Math.max(0, width / ADVANCE)));
        return () -> start;
    }
}
