// Stand-in for Forge's ServerChatEvent: a player's chat before the server broadcasts it; cancellable.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public record ServerChatEvent(ServerPlayer getPlayer, Component getMessage) {
    public static final EventBus<ServerChatEvent> BUS = new EventBus<>();
}
