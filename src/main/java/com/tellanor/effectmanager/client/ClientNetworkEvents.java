/*
 * Listens for client-only mod-bus events. Client setup installs the receiver for managed-effect
 * sync packets. Key mapping registration adds the effect manager key, so it appears in the
 * controls and can be rebound.
 */
package com.tellanor.effectmanager.client;

import com.tellanor.effectmanager.IntesaEffectManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = IntesaEffectManager.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientNetworkEvents {
    private ClientNetworkEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Safe to reach more than once because initialize ignores calls after the first.
        ClientManagedStateReceiver.initialize();
    }

    @SubscribeEvent
    public static void registerKeyMappings(final RegisterKeyMappingsEvent event) {
        event.register(ClientKeyMappings.OPEN_EFFECT_MANAGER);
    }
}
