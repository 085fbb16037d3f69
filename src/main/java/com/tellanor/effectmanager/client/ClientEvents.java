package com.tellanor.effectmanager.client;

import com.tellanor.effectmanager.IntesaEffectManager;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = IntesaEffectManager.MODID, value = Dist.CLIENT)
public final class ClientEvents {
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(IntesaEffectManager.MODID, "general"));

    private static final KeyMapping OPEN_EFFECT_MANAGER = new KeyMapping(
            "key.intesa_effect_manager.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            CATEGORY
    );

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(final RegisterKeyMappingsEvent event) {
        // The sync receiver is hooked here because key registration is a client-only step that
        // runs once at startup.
        ClientManagedStateReceiver.initialize();
        event.register(OPEN_EFFECT_MANAGER);
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        while (OPEN_EFFECT_MANAGER.consumeClick()) {
            // Clicks are drained even when nothing can open, so presses made while out of a world
            // or inside another screen are dropped rather than queued.
            if (minecraft.player == null || minecraft.level == null || minecraft.gui.screen() != null) {
                continue;
            }

            minecraft.gui.setScreen(new EffectManagerScreen());
        }
    }
}
