// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws a text mark, [x] or [ ], where the game draws a textured box; pressing toggles just as in
 * the game.
 */
public class Checkbox extends AbstractWidget {
    private final boolean showLabel;
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected, boolean showLabel) {
        super(x, y, width, height, message);
        this.selected = selected;
        this.showLabel = showLabel;
    }

    /** Pressing toggles the box. */
    public void m_5691_() {
        selected = !selected;
    }

    public boolean m_93840_() {
        return selected;
    }

    @Override
    public void onClick() {
        m_5691_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String label = showLabel ? " " + message().getString() : "";
        graphics.m_280430_(Minecraft.m_91087_().f_91062_, Component.literal((selected ? "[x]" : "[ ]") + label + stateMark()),
                x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
