// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public final class Component implements FormattedText {
    private final String key;
    private final String literal;

    private Component(String key, String literal) {
        this.key = key;
        this.literal = literal;
    }

    /** Translated when read; a key with no translation reads as the key. */
    public static Component m_237115_(String key) {
        return new Component(key, null);
    }

    /** Host: plain text, not translated. */
    public static Component literal(String text) {
        return new Component(null, text);
    }

    @Override
    public String getString() {
        return literal != null ? literal : Language.m_128107_().getOrDefault(key);
    }

    public FormattedCharSequence m_7532_() {
        return new FormattedCharSequence(getString());
    }
}
