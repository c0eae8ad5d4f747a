// Stand-in for Minecraft 26.1's client start: loads the mod as Fabric or Forge does, applies its client mixins,
// registers client commands and joins a loopback server. Each stdin line runs on the client thread: "/..." a client
// command ("/..." ending in a tab lists completions), "<Bob> ..." chat from another player, anything else chat typed
// by the local player.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    private static final Pattern OTHER_PLAYER_CHAT = Pattern.compile("^<(\\w{1,16})> (.*)$");

    public static void main(String[] args) throws Exception {
        run(args, System.in, System.out);
        System.exit(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void run(String[] args, InputStream in, PrintStream out) throws Exception {
        Map<String, String> options = net.minecraft.server.Main.options(args);
        boolean fabric = !"forge".equals(options.get("loader"));
        Path gameDir = Path.of(options.getOrDefault("gameDir", "."));
        String name = options.getOrDefault("username", "Steve");
        Minecraft mc = new Minecraft(options.getOrDefault("lang", "en_us"), out);
        CommandDispatcher dispatcher = new CommandDispatcher<>();
        Object source = fabric ? new FabricClientCommandSource() {}
                : new CommandSourceStack(null, null, new PermissionSet(PermissionLevel.ALL), mc.getChat()::addMessage);

        CompletableFuture.runAsync(() -> {
            try {
                if (fabric) {
                    MixinBinder.apply(mc.getChat(), FabricLoader.launch(gameDir, true));
                    ClientCommandRegistrationCallback.EVENT.handlers().forEach(c -> c.register(dispatcher, null));
                } else {
                    MixinBinder.apply(mc.getChat(), ModLoader.launch(gameDir, Dist.CLIENT));
                    RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(dispatcher));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load the mod", e);
            }
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            mc.player = new LocalPlayer(mc, new GameProfile(uuid, name), new ClientPacketListener(mc));
            mc.print("[Client] Joined the loopback server as " + name);
        }, mc::execute).join();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String input = line;
            mc.execute(() -> {
                Matcher other = OTHER_PLAYER_CHAT.matcher(input);
                if (input.startsWith("/") && input.endsWith("\t")) {
                    Suggestions suggestions = (Suggestions) dispatcher.getCompletionSuggestions(input.substring(1, input.length() - 1), source).join();
                    mc.print("[Suggestions] " + suggestions.list().stream()
                            .map(s -> s.text() + (s.tooltip() == null ? "" : " (" + s.tooltip().getString() + ")")).collect(Collectors.joining(", ")));
                } else if (input.startsWith("/")) {
                    try {
                        dispatcher.execute(input.substring(1), source);
                    } catch (CommandSyntaxException e) {
                        mc.getChat().addMessage(Component.literal(e.getMessage()));
                    }
                } else if (other.matches()) {
                    mc.getChat().addPlayerMessage(Component.translatable("chat.type.text", Component.literal(other.group(1)),
                            Component.literal(other.group(2))), new MessageSignature(), null);
                } else if (fabric ? ClientSendMessageEvents.ALLOW_CHAT.handlers().stream().allMatch(h -> h.allowSendChatMessage(input))
                        : !ClientChatEvent.BUS.post(new ClientChatEvent(input))) {
                    mc.getConnection().sendChat(input);
                }
            });
        }
        CompletableFuture.runAsync(() -> mc.print("[Client] Quit"), mc::execute).join();
    }
}
