/*
 * Connects managed-effect sync packets to the client UI. initialize installs receive as the
 * network's receiver once. Each packet goes to the effect manager screen only if that screen is
 * currently shown; otherwise the packet is dropped.
 */
package com.tellanor.effectmanager.client;

import com.tellanor.effectmanager.network.EffectManagerNetwork;
import com.tellanor.effectmanager.network.packet.ManagedEffectsSyncPacket;

import net.minecraft.client.Minecraft;

public final class ClientManagedStateReceiver {
    private static boolean initialized;

    private ClientManagedStateReceiver() {
    }

    /**
     * Synchronized with the flag check so repeated or concurrent calls install the receiver only
     * once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }

        EffectManagerNetwork.setManagedEffectsReceiver(ClientManagedStateReceiver::receive);
        initialized = true;
    }

    private static void receive(ManagedEffectsSyncPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Packets arriving while another screen, or no screen, is shown have no effect.
        if (minecraft.f_91080_ instanceof EffectManagerScreen screen) {
            screen.applyManagedState(packet);
        }
    }
}
