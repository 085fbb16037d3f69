// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Host: opens the screen, or lays it out again, at this GUI size; its widgets are built anew. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public void m_86600_() {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            ((Renderable) child).m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_6913_() {
        return true;
    }

    /** Host: the widgets added, in order. */
    public List<GuiEventListener> children() {
        return children;
    }

    /** Host: a click on a widget reaches it only when it is active; it takes the focus, then acts. */
    public boolean click(AbstractWidget widget) {
        if (!widget.f_93623_) {
            return false;
        }
        for (GuiEventListener child : children) {
            if (child instanceof ContainerObjectSelectionList<?> list) {
                list.m_7522_(list.holds(widget) ? widget : null);
            } else if (child instanceof AbstractWidget other) {
                other.m_93692_(other == widget);
            }
        }
        focused = widget;
        widget.onClick();
        return true;
    }

    /** Host: Escape closes a screen that allows it; other keys go to the focused widget. */
    public void keyPressed(int keyCode) {
        // Unlike the game, Tab and arrow keys move no focus here.
        if (keyCode == InputConstants.KEY_ESCAPE && m_6913_()) {
            m_7379_();
        } else if (focused != null && focused.m_93696_()) {
            focused.m_7933_(keyCode, 0, 0);
        }
    }

    /** Host: a typed character goes to the focused widget. */
    public void charTyped(char character) {
        if (focused != null) {
            focused.charTyped(character);
        }
    }
}
