/*
 * Defines one keyboard key mapping, bound to U by default and limited to in-game conflicts, with
 * translated name and category keys; ClientNetworkEvents registers it with Forge.
 */
package com.tellanor.effectmanager.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

public final class ClientKeyMappings {
    public static final KeyMapping OPEN_EFFECT_MANAGER = new KeyMapping(
            "key.intesa_effect_manager.open",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_U,
            "key.categories.intesa_effect_manager");

    private ClientKeyMappings() {
    }
}
