// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public void m_77762_() {
        dirty = true;
    }

    /** Host: whether a change waits to be saved. */
    public boolean isDirty() {
        return dirty;
    }

    /** Host: the storage saved it. */
    public void saved() {
        dirty = false;
    }

    public abstract CompoundTag m_7176_(CompoundTag tag);
}
