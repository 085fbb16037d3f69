// Stand-in for the host (Minecraft 1.20.1 with Forge), not the game: written from what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final Component name;
    private final boolean instant;

    /** Host: an effect with its English name. */
    public MobEffect(String name, boolean instant) {
        this.name = Component.literal(name);
        this.instant = instant;
    }

    public boolean m_8093_() {
        return instant;
    }

    public Component m_19482_() {
        return name;
    }
}
