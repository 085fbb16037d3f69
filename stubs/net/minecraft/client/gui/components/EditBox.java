// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Holds its text with no cursor or selection, so typing always appends at the end, where the game
 * inserts at the cursor over any selection and skips characters that chat does not allow.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Text the filter refuses is not taken; the rest is cut to the maximum length. */
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** Would blink the caret, which this host does not draw. */
    public void m_94120_() {
    }

    @Override
    public void charTyped(char character) {
        if (editable && m_93696_() && value.length() < maxLength) {
            m_94144_(value + character);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && !m_93696_() && hint != null ? hint.getString() : value;
        graphics.m_280430_(font, Component.literal("[" + shown + "]" + stateMark()), x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
