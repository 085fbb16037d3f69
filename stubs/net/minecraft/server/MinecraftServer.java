// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    /** Host: a server on a world whose saved data tags and game time are these. */
    public MinecraftServer(Map<String, CompoundTag> savedData, long gameTime) {
        this.overworld = new ServerLevel(new DimensionDataStorage(savedData), gameTime);
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** Host: one server tick: the clock advances and every online player's effects tick down. */
    public void tick() {
        tickCount++;
        overworld.tickTime();
        playerList.m_11314_().forEach(ServerPlayer::tickEffects);
    }
}
