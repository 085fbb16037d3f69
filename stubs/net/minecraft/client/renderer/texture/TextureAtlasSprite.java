// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(String name) {
}
