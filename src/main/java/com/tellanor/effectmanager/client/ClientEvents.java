/*
 * Once per client tick, takes every queued press of OPEN_EFFECT_MANAGER and, where the checks
 * allow, hands a new EffectManagerScreen to m_91152_.
 */
package com.tellanor.effectmanager.client;

import com.tellanor.effectmanager.IntesaEffectManager;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = IntesaEffectManager.MOD_ID, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event) {
        // Ignoring every phase but END runs this once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();

        // Loops until m_90859_ returns false, so each queued press is consumed, skipped ones
        // included.
        while (ClientKeyMappings.OPEN_EFFECT_MANAGER.m_90859_()) {
            // A press is dropped, not kept, while either field is null or f_91080_ is set.
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
                continue;
            }

            minecraft.m_91152_(new EffectManagerScreen());
        }
    }
}
