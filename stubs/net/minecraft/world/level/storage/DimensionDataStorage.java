// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> savedTags;
    private final Map<String, SavedData> cache = new HashMap<>();

    /** Host: the saved tags are the world's files, which outlive the server. */
    public DimensionDataStorage(Map<String, CompoundTag> savedTags) {
        this.savedTags = savedTags;
    }

    /** The cached data, else the data loaded from its saved tag, else new data. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String id) {
        return (T) cache.computeIfAbsent(id, key -> savedTags.containsKey(key) ? load.apply(savedTags.get(key)) : create.get());
    }

    /** Host: writes every changed data to its saved tag. */
    public void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                savedTags.put(id, data.m_7176_(new CompoundTag()));
                data.saved();
            }
        });
    }
}
