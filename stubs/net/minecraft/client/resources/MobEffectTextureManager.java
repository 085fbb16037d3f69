// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectTextureManager {
    /** The effect's icon, named after its id. */
    public TextureAtlasSprite m_118732_(MobEffect effect) {
        return new TextureAtlasSprite(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect)));
    }
}
