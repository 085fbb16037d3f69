// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/** A scrolling list of rows between top and bottom; each row is itemHeight tall. */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        implements GuiEventListener, NarratableEntry, Renderable {
    /**
     * Lays out, scrolls and hit-tests rows much as the game's list does, but paints its background
     * and its top and bottom bands as plain colour fills where the game draws the dirt texture.
     */
    protected final Minecraft f_93386_;
    /** Draws the list's own background behind the rows. */
    protected boolean f_93394_ = true;
    private boolean renderTopAndBottom = true;
    private final int width;
    private final int height;
    private final int top;
    private final int bottom;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private int left;
    private double scroll;
    private GuiEventListener focused;

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.f_93386_ = minecraft;
        this.width = width;
        this.height = height;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
    }

    public void m_93471_(boolean renderTopAndBottom) {
        this.renderTopAndBottom = renderTopAndBottom;
    }

    public void m_93507_(int left) {
        this.left = left;
    }

    public int getWidth() {
        return width;
    }

    public int getRight() {
        return left + width;
    }

    public void m_93410_(double amount) {
        scroll = Math.max(0, Math.min(maxScroll(), amount));
    }

    public double m_93517_() {
        return scroll;
    }

    public List<E> m_6702_() {
        return entries;
    }

    protected void m_5988_(Collection<E> rows) {
        entries.clear();
        entries.addAll(rows);
        m_93410_(scroll);
    }

    /** The focused child: the one that had the focus loses it. */
    public void m_7522_(GuiEventListener listener) {
        if (focused instanceof AbstractWidget widget) {
            widget.m_93692_(false);
        }
        focused = listener;
        if (listener instanceof AbstractWidget widget) {
            widget.m_93692_(true);
        }
    }

    public abstract int m_5759_();

    protected abstract int m_5756_();

    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseX >= left && mouseX < getRight() && mouseY >= top && mouseY < bottom;
    }

    /** Host: whether this widget stands in one of the rows. */
    public boolean holds(GuiEventListener widget) {
        return entries.stream().anyMatch(entry -> entry.m_6702_().contains(widget));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93394_) {
            graphics.m_280509_(left, top, getRight(), bottom, 0xFF202020);
        }
        int rowWidth = m_5759_();
        int rowLeft = left + (width - rowWidth) / 2;
        for (int index = 0; index < entries.size(); index++) {
            int rowTop = top + 4 + index * itemHeight - (int) scroll;
            if (rowTop + itemHeight <= top || rowTop >= bottom) {
                continue;
            }
            boolean hovered = m_5953_(mouseX, mouseY) && mouseX >= rowLeft && mouseX < rowLeft + rowWidth
                    && mouseY >= rowTop && mouseY < rowTop + itemHeight;
            entries.get(index).m_6311_(graphics, index, rowTop, rowLeft, rowWidth, itemHeight, mouseX, mouseY, hovered, partialTick);
        }
        if (maxScroll() > 0) {
            // Only a grey track the full height of the list is drawn; the game also draws a thumb
            // whose size and place follow the scroll offset.
            graphics.m_280509_(m_5756_(), top, m_5756_() + 6, bottom, 0xFF808080);
        }
        if (renderTopAndBottom) {
            graphics.m_280509_(left, 0, getRight(), top, 0xFF404040);
            graphics.m_280509_(left, bottom, getRight(), height, 0xFF404040);
        }
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * itemHeight + 4 - (bottom - top));
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract List<? extends GuiEventListener> m_6702_();

        public abstract List<? extends NarratableEntry> m_142437_();
    }
}
