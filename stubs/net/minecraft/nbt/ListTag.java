// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Holds tags of one type: a tag of another type is refused. */
public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    public int size() {
        return tags.size();
    }

    public boolean add(Tag tag) {
        // Returns false on a tag of another type, where the game throws.
        return (tags.isEmpty() || tag.getId() == elementType()) && tags.add(tag);
    }

    /** The compound at the index, or an empty one. */
    public CompoundTag m_128728_(int index) {
        return index < tags.size() && tags.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    byte elementType() {
        return tags.isEmpty() ? 0 : tags.get(0).getId();
    }
}
