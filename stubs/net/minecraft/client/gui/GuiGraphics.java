// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws nothing: it records the text and icons it is asked to draw, with their positions. */
public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public void m_280653_(Font font, Component text, int centreX, int y, int colour) {
        record(centreX - font.m_92852_(text) / 2, y, text.getString());
    }

    public void m_280430_(Font font, Component text, int x, int y, int colour) {
        record(x, y, text.getString());
    }

    public void m_280648_(Font font, FormattedCharSequence text, int x, int y, int colour) {
        record(x, y, text.text());
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        drawn.add("tooltip " + text.getString());
    }

    /**
     * Fills are not recorded, and colours are ignored throughout.
     */
    public void m_280509_(int left, int top, int right, int bottom, int colour) {
    }

    public void m_280637_(int x, int y, int width, int height, int colour) {
    }

    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
        record(x, y, "icon " + sprite.name());
    }

    /** Host: what this frame drew, in order. */
    public List<String> drawn() {
        return drawn;
    }

    private void record(int x, int y, String text) {
        drawn.add(x + "," + y + " " + text);
    }
}
