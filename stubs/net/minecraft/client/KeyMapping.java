// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * Only the key is kept, unlike the game.
 */
public class KeyMapping {
    private final int key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /** Host: a key was pressed; a mapping bound to it queues one click. */
    public void click(int pressedKey) {
        if (pressedKey == key) {
            clickCount++;
        }
    }

    /** Consumes one queued click; true while clicks remain. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
