// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component f_238772_ = Component.literal("...");

    private CommonComponents() {
    }
}
