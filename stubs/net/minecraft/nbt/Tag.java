// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.nbt;

public interface Tag {
    /** Type ids: 1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 UUID (an int array). */
    byte getId();
}
