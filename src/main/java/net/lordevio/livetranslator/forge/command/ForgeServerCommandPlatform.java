/*
 * Adapts Brigadier's CommandSourceStack to the shared server command logic, covering permission
 * checks, player identity, the per-server settings store and prefixed system-message replies.
 * Settings live in world saved data fetched from the overworld, so callers that change the store
 * should follow with markDirty to have it written on save. watchTranslatorEvents points the single
 * shared feedback listener at the invoking player, so translator events go to whichever player
 * called it last.
 */
package net.lordevio.livetranslator.forge.command;

import java.util.UUID;

import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.command.CommonServerCommands;
import net.lordevio.livetranslator.forge.chat.CTextForgeConverter;
import net.lordevio.livetranslator.forge.event.ForgeServerTranslatorFeedback;
import net.lordevio.livetranslator.forge.settings.ForgeServerPlayerTranslationData;
import net.lordevio.livetranslator.settings.PlayerSettingsStore;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;

public final class ForgeServerCommandPlatform implements CommonServerCommands.Platform<CommandSourceStack> {
    @Override
    public boolean hasPermission(CommandSourceStack source, int level) {
        // level <= 0 means "all players".
        if (level <= 0) {
            return true;
        }
        // Positive levels are mapped to a vanilla PermissionLevel by id and checked against the
        // source's permission set.
        return source.permissions().hasPermission(new Permission.HasCommandLevel(PermissionLevel.byId(level)));
    }

    @Override
    public boolean isPlayer(CommandSourceStack source) {
        return source.getEntity() instanceof ServerPlayer;
    }

    @Override
    public UUID playerUuid(CommandSourceStack source) {
        // Precondition: isPlayer(source) is true, since the cast is unchecked and a source without
        // a ServerPlayer entity makes this cast or call fail.
        return ((ServerPlayer) source.getEntity()).getUUID();
    }

    @Override
    public Object server(CommandSourceStack source) {
        // Returned as Object so the shared code stays free of Minecraft types; store and markDirty
        // cast it back to MinecraftServer.
        return source.getServer();
    }

    @Override
    public PlayerSettingsStore store(Object server) {
        return ForgeServerPlayerTranslationData.get((MinecraftServer) server).store();
    }

    @Override
    public void markDirty(Object server) {
        ForgeServerPlayerTranslationData.get((MinecraftServer) server).setDirty();
    }

    @Override
    public void send(CommandSourceStack source, CText message) {
        source.sendSystemMessage(CTextForgeConverter.toComponent(CommonChat.withPrefix(message)));
    }

    @Override
    public void watchTranslatorEvents(CommandSourceStack source) {
        // Sources that are not players leave the listener's current target unchanged.
        if (source.getEntity() instanceof ServerPlayer player) {
            ForgeServerTranslatorFeedback.LISTENER.setTarget(source.getServer(), player.getUUID());
        }
    }
}
