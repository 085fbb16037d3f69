// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public Player f_91074_;
    public Level f_91073_;
    /** Host: the server player this client is connected as, or null. */
    public ServerPlayer connection;
    /** Host: where chat messages sent to the connected player arrive. */
    public Consumer<Component> chat = message -> {
    };
    private final MobEffectTextureManager effectTextures = new MobEffectTextureManager();
    private int guiWidth = 427;
    private int guiHeight = 240;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /**
     * Unlike the game, the old screen is not told it was removed.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public MobEffectTextureManager m_91306_() {
        return effectTextures;
    }

    /** Host: the window's GUI size changes, and the open screen is laid out again. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (f_91080_ != null) {
            f_91080_.init(this, width, height);
        }
    }
}
