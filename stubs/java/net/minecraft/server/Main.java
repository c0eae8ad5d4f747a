// Stand-in for Minecraft 26.1's dedicated server start: loads the mod as Fabric or Forge does and runs stdin lines.
// "Alice: text" is player Alice chatting or running a /command, a line without a name is a console command,
// "stop" stops the server. Messages to a player print as "[Alice] ...", console feedback as "[Server] ...".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    private static final Pattern PLAYER_LINE = Pattern.compile("^(\\w{1,16}): (.*)$");

    public static void main(String[] args) throws Exception {
        run(args, System.in, System.out);
        System.exit(0);
    }

    public static void run(String[] args, InputStream in, PrintStream out) throws Exception {
        Map<String, String> options = options(args);
        boolean fabric = !"forge".equals(options.get("loader"));
        Path world = Path.of(options.getOrDefault("world", "world"));
        List<String> ops = List.of(options.getOrDefault("ops", "").split(","));
        MinecraftServer server = new MinecraftServer(world, out);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

        CompletableFuture.runAsync(() -> {
            if (fabric) {
                FabricLoader.launch(world, false);
                CommandRegistrationCallback.EVENT.handlers().forEach(c -> c.register(dispatcher, null, null));
            } else {
                ModLoader.launch(world, Dist.DEDICATED_SERVER);
                RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
            }
            server.print("[Server] Done");
        }, server::execute).join();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.equals("stop")) {
            String input = line;
            server.execute(() -> {
                Matcher m = PLAYER_LINE.matcher(input);
                if (!m.matches()) {
                    runCommand(dispatcher, input, new CommandSourceStack(null, server, new PermissionSet(PermissionLevel.OWNERS),
                            c -> server.print("[Server] " + describe(c))));
                    return;
                }
                ServerPlayer player = join(server, m.group(1));
                String text = m.group(2);
                if (text.startsWith("/")) {
                    PermissionLevel level = ops.contains(m.group(1)) ? PermissionLevel.OWNERS : PermissionLevel.ALL;
                    runCommand(dispatcher, text, new CommandSourceStack(player, server, new PermissionSet(level), player::sendSystemMessage));
                    return;
                }
                boolean allowed = fabric
                        ? ServerMessageEvents.ALLOW_CHAT_MESSAGE.handlers().stream().allMatch(h ->
                                h.allowChatMessage(new PlayerChatMessage(new PlayerChatMessage.SignedMessageBody(text)), player, null))
                        : !ServerChatEvent.BUS.post(new ServerChatEvent(player, Component.literal(text)));
                if (allowed) {
                    Component vanilla = Component.translatable("chat.type.text", Component.literal(player.getGameProfile().name()), Component.literal(text));
                    // Chat reaches each player here as a system message holding the vanilla chat
                    // line, where Minecraft broadcasts it as a signed player chat message.
                    server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(vanilla));
                }
            });
        }

        CompletableFuture.runAsync(() -> {
            if (!fabric) ServerStoppingEvent.BUS.post(new ServerStoppingEvent());
            try {
                // Only the overworld's saved data is written on stop here, while Minecraft also
                // saves every level's chunks and the players.
                server.getLevel(Level.OVERWORLD).getDataStorage().save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            server.print("[Server] Stopped");
        }, server::execute).join();
    }

    public static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        return options;
    }

    private static ServerPlayer join(MinecraftServer server, String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player == null) {
            player = new ServerPlayer(server, new GameProfile(uuid, name));
            server.getPlayerList().getPlayers().add(player);
            server.print("[Server] " + name + " joined the game");
        }
        return player;
    }

    private static void runCommand(CommandDispatcher<CommandSourceStack> dispatcher, String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /** The component's text, then the hover and click texts of its parts. */
    public static String describe(Component component) {
        StringBuilder events = new StringBuilder();
        collectEvents(component, events);
        return component.getString() + events;
    }

    private static void collectEvents(Component component, StringBuilder out) {
        if (component.getStyle().hoverEvent() instanceof HoverEvent.ShowText hover) out.append(" [hover: ").append(hover.value().getString()).append(']');
        if (component.getStyle().clickEvent() instanceof ClickEvent.SuggestCommand click) out.append(" [click: ").append(click.command()).append(']');
        if (component.getContents() instanceof TranslatableContents tc) {
            for (Object arg : tc.getArgs()) if (arg instanceof Component c) collectEvents(c, out);
        }
        component.getSiblings().forEach(s -> collectEvents(s, out));
    }
}
