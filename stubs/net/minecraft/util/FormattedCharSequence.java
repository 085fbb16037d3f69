// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static FormattedCharSequence m_13696_(FormattedCharSequence first, FormattedCharSequence second) {
        return new FormattedCharSequence(first.text() + second.text());
    }
}
