// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.world.level;

public class Level {
    protected long gameTime;

    protected Level(long gameTime) {
        this.gameTime = gameTime;
    }

    public long m_46467_() {
        return gameTime;
    }
}
