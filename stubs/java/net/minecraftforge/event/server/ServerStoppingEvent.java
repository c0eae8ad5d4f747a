// Stand-in for Forge's ServerStoppingEvent: posted when the server stops.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.bus.EventBus;

public record ServerStoppingEvent() {
    public static final EventBus<ServerStoppingEvent> BUS = new EventBus<>();
}
