// Stand-in for the Minecraft client, which no registry here serves: the player, who is null
// outside a world, and the HUD.
package net.minecraft.client;

import net.minecraft.client.gui.hud.InGameHud;
import net.minecraft.client.network.ClientPlayerEntity;

public final class MinecraftClient {
    private static final MinecraftClient INSTANCE = new MinecraftClient();

    public ClientPlayerEntity player;
    public final InGameHud inGameHud = new InGameHud();

    public static MinecraftClient getInstance() {
        return INSTANCE;
    }
}
