// Stand-in for Fabric API's outgoing message events, which no registry here serves. The stand-in
// launcher fires ALLOW_COMMAND for a typed command that the client dispatcher does not take.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>();

    public interface AllowCommand {
        // The command comes without its leading slash; false keeps it from being sent.
        boolean allowCommand(String command);
    }
}
