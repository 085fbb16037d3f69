// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, NarratableEntry, Renderable {
    public boolean f_93623_ = true;
    protected int x;
    protected int y;
    protected int width;
    protected final int height;
    private final Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Alpha only changes how a widget is drawn, and this host draws nothing. */
    public void m_93650_(float alpha) {
    }

    public int m_252754_() {
        return x;
    }

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return width;
    }

    public void m_93674_(int width) {
        this.width = width;
    }

    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    public boolean m_93696_() {
        return focused;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** Host: the widget's label. */
    public Component message() {
        return message;
    }

    /** Host: a click that reached the widget; buttons and boxes act on it. */
    public void onClick() {
    }

    /** Host: a character typed while the widget has the focus; only text fields take it. */
    public void charTyped(char character) {
    }

    /** Host: how a frame marks a widget that takes no input. */
    protected String stateMark() {
        return f_93623_ ? "" : " (inactive)";
    }
}
