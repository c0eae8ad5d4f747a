// Stand-in for Minecraft 26.1's PermissionSet: the permissions of a source with one operator level.
package net.minecraft.server.permissions;

public record PermissionSet(PermissionLevel level) {
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel needed && needed.level().ordinal() <= level.ordinal();
    }
}
