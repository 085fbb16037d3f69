// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package com.mojang.blaze3d.platform;

/** GLFW key codes. */
public final class InputConstants {
    public static final int KEY_U = 85;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;

    private InputConstants() {
    }

    public enum Type { KEYSYM }
}
