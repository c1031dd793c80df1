// Stand-in for Minecraft's in-game HUD, which no registry here serves: only its action bar.
package net.minecraft.client.gui.hud;

import net.minecraft.text.Text;

public final class InGameHud {
    public Text overlayMessage;
    public int overlayRemaining;

    public void setOverlayMessage(Text message) {
        overlayMessage = message;
        overlayRemaining = 60;
    }

    public void tick() {
        if (overlayRemaining > 0) overlayRemaining--;
    }
}
