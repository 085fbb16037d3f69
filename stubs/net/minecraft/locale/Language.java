// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static Language instance = new Language(Map.of());
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language m_128107_() {
        return instance;
    }

    /**
     * No bidirectional reordering here, unlike the game.
     */
    public FormattedCharSequence m_5536_(FormattedText text) {
        return new FormattedCharSequence(text.getString());
    }

    /** Host: the text of a key, or the key itself where there is none. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    /** Host: reads the English lang file of the mod with this id. */
    public static void load(String modId) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            instance = new Language(in == null ? Map.of() : new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
