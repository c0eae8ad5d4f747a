// Stand-in for Minecraft 26.1's Permission: a permission a command source may hold.
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
