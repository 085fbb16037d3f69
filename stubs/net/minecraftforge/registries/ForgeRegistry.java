// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    /** Host: the game registers its entries at start. */
    void register(ResourceLocation id, V value) {
        values.put(id, value);
    }

    public Collection<V> getValues() {
        return values.values();
    }

    public ResourceLocation getKey(V value) {
        return values.entrySet().stream().filter(entry -> entry.getValue() == value)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    public V getValue(ResourceLocation id) {
        return values.get(id);
    }
}
