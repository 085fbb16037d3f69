/*
 * Mod entry point; constructing it calls EffectManagerNetwork.register, so networking is set up
 * when the mod loads.
 */
package com.tellanor.effectmanager;

import com.tellanor.effectmanager.network.EffectManagerNetwork;

import net.minecraftforge.fml.common.Mod;

@Mod(IntesaEffectManager.MOD_ID)
public final class IntesaEffectManager {
    public static final String MOD_ID = "intesa_effect_manager";

    public IntesaEffectManager() {
        EffectManagerNetwork.register();
    }
}
