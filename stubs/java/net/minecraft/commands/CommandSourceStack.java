// Stand-in for Minecraft 26.1's CommandSourceStack: who runs a command, with what permissions, and where feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/**
 * Keeps only the entity, server, permissions and an output callback; the real stack also holds
 * position, level, names and more.
 */
public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, MinecraftServer server, PermissionSet permissions, Consumer<Component> output) {
        this.entity = entity;
        this.server = server;
        this.permissions = permissions;
        this.output = output;
    }

    public Entity getEntity() { return entity; }

    public MinecraftServer getServer() { return server; }

    public PermissionSet permissions() { return permissions; }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }
}
