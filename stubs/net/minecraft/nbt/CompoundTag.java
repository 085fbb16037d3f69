// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Typed values by key; a missing or mistyped value reads as 0, "", false or an empty list. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public int m_128451_(String key) {
        // Only an int reads here; the game converts any numeric tag.
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public long m_128454_(String key) {
        return values.get(key) instanceof Long value ? value : 0L;
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public boolean m_128471_(String key) {
        // Only a byte reads here; the game reads any nonzero numeric tag as true.
        return values.get(key) instanceof Byte value && value != 0;
    }

    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    public UUID m_128342_(String key) {
        if (values.get(key) instanceof UUID value) {
            return value;
        }
        throw new IllegalArgumentException("No UUID under " + key);
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    /** The list under the key when its elements have this type, else an empty list. */
    public ListTag m_128437_(String key, int elementType) {
        return values.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == elementType)
                ? list : new ListTag();
    }

    public boolean m_128456_() {
        return values.isEmpty();
    }

    public boolean m_128425_(String key, int typeId) {
        // Type 99 never matches here; the game matches it to any numeric tag.
        return typeOf(values.get(key)) == typeId;
    }

    private static int typeOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.getId();
        }
        return value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof Long ? 4
                : value instanceof String ? 8 : value instanceof UUID ? 11 : 0;
    }
}
