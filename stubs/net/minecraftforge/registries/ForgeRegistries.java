// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/** The host registers a handful of the game's effects, two of them instant. */
public final class ForgeRegistries {
    public static final ForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>();

    static {
        effect("speed", "Speed", false);
        effect("slowness", "Slowness", false);
        effect("haste", "Haste", false);
        effect("strength", "Strength", false);
        effect("instant_health", "Instant Health", true);
        effect("instant_damage", "Instant Damage", true);
        effect("jump_boost", "Jump Boost", false);
        effect("regeneration", "Regeneration", false);
        effect("resistance", "Resistance", false);
        effect("fire_resistance", "Fire Resistance", false);
        effect("night_vision", "Night Vision", false);
        effect("water_breathing", "Water Breathing", false);
    }

    private ForgeRegistries() {
    }

    private static void effect(String path, String name, boolean instant) {
        MOB_EFFECTS.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), new MobEffect(name, instant));
    }
}
