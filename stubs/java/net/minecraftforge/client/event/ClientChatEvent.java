// Stand-in for Forge's ClientChatEvent: chat the local player typed, before it is sent; cancellable.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public record ClientChatEvent(String getMessage) {
    public static final EventBus<ClientChatEvent> BUS = new EventBus<>();
}
