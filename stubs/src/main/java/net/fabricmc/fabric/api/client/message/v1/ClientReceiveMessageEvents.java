// Stand-in for Fabric API's incoming message events, which no registry here serves. The stand-in
// launcher fires them for the chat, game and action-bar lines it is given.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.text.Text;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = new Event<>();
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>();
    public static final Event<Game> GAME = new Event<>();

    public interface AllowGame {
        boolean allowGame(Text message, boolean overlay);
    }

    public interface AllowChat {
        boolean allowChat(Text message);
    }

    public interface Game {
        void onGame(Text message, boolean overlay);
    }
}
