// Stand-in for Minecraft's client player, which no registry here serves: a message to the
// player is a line in chat, printed, or the action bar.
package net.minecraft.client.network;

import net.minecraft.client.MinecraftClient;
import net.minecraft.text.Text;

public final class ClientPlayerEntity {
    public void sendMessage(Text message, boolean overlay) {
        if (overlay) {
            MinecraftClient.getInstance().inGameHud.setOverlayMessage(message);
        } else {
            System.out.println("[chat] " + message.getString());
        }
    }
}
