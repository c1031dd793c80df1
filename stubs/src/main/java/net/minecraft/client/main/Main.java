// Stand-in launcher for the Minecraft client with Fabric Loader, which no registry here serves. It
// does the host's part and no more: it starts each mod's client entrypoint named in a
// fabric.mod.json on the class path, registers client commands, joins a world, and then reads
// typed lines from standard input until their end or "quit", printing what the player would see.
//   /<command>      the player types a command
//   chat <text>     a chat message arrives
//   game <text>     a game message arrives in chat
//   overlay <text>  a game message arrives for the action bar
//   title <text>    the server sets the action bar directly, with no message event
//   tab <partial>   completions for a partly typed command
//   leave           leaves the world: there is no player from here on
// After every line the client ticks once.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.MinecraftClient;
import net.minecraft.client.gui.hud.InGameHud;
import net.minecraft.client.network.ClientPlayerEntity;
import net.minecraft.text.Text;

public final class Main {
    public static void main(String[] args) throws Exception {
        MinecraftClient client = MinecraftClient.getInstance();
        startClientEntrypoints();
        CommandDispatcher dispatcher = new CommandDispatcher();
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(dispatcher);
        }
        client.player = new ClientPlayerEntity();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.equals("quit"); line = input.readLine()) {
            handleLine(client, dispatcher, line);
            tick(client);
        }
    }

    private static void startClientEntrypoints() throws Exception {
        Enumeration<URL> manifests = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (manifests.hasMoreElements()) {
            JsonObject manifest;
            try (Reader reader = new InputStreamReader(manifests.nextElement().openStream(), StandardCharsets.UTF_8)) {
                manifest = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = manifest.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                Class<?> type = Class.forName(entrypoint.getAsString());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }

    private static void handleLine(MinecraftClient client, CommandDispatcher dispatcher, String line) {
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        Text text = Text.literal(space < 0 ? "" : line.substring(space + 1));
        if (line.startsWith("/")) {
            typeCommand(dispatcher, line.substring(1));
        } else if (word.equals("chat")) {
            if (ClientReceiveMessageEvents.ALLOW_CHAT.listeners().stream().allMatch(listener -> listener.allowChat(text))) {
                System.out.println("[chat] " + text.getString());
            }
        } else if (word.equals("game") || word.equals("overlay")) {
            boolean overlay = word.equals("overlay");
            if (!ClientReceiveMessageEvents.ALLOW_GAME.listeners().stream().allMatch(listener -> listener.allowGame(text, overlay))) return;
            if (overlay) {
                client.inGameHud.setOverlayMessage(text);
            } else {
                System.out.println("[chat] " + text.getString());
            }
            ClientReceiveMessageEvents.GAME.listeners().forEach(listener -> listener.onGame(text, overlay));
        } else if (word.equals("title")) {
            client.inGameHud.setOverlayMessage(text);
        } else if (word.equals("tab")) {
            String partial = text.getString().startsWith("/") ? text.getString().substring(1) : text.getString();
            System.out.println("[suggestions] " + String.join(", ", dispatcher.getCompletionSuggestions(partial)));
        } else if (line.equals("leave")) {
            client.player = null;
        } else if (!line.isBlank()) {
            System.out.println("[host] Unknown line; see the top of net/minecraft/client/main/Main.java.");
        }
    }

    // The client dispatcher runs a command that parses whole; any other goes to ALLOW_COMMAND, and
    // is sent to the server unless a listener returns false.
    private static void typeCommand(CommandDispatcher dispatcher, String command) {
        try {
            dispatcher.execute(command);
        } catch (IllegalArgumentException notClientCommand) {
            if (ClientSendMessageEvents.ALLOW_COMMAND.listeners().stream().allMatch(listener -> listener.allowCommand(command))) {
                System.out.println("[server] /" + command);
            }
        }
    }

    private static void tick(MinecraftClient client) {
        ClientTickEvents.START_CLIENT_TICK.listeners().forEach(listener -> listener.onStartTick(client));
        InGameHud hud = client.inGameHud;
        hud.tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
        if (hud.overlayMessage != null && hud.overlayRemaining > 0) {
            System.out.println("[action bar] " + hud.overlayMessage.getString());
        }
    }
}
