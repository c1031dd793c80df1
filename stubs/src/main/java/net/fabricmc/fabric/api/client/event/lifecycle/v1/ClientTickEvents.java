// Stand-in for Fabric API's client tick events, which no registry here serves. The stand-in
// launcher runs one tick after every line.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.MinecraftClient;

public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>();
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    public interface StartTick {
        void onStartTick(MinecraftClient client);
    }

    public interface EndTick {
        void onEndTick(MinecraftClient client);
    }
}
