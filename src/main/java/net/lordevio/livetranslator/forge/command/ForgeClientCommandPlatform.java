/*
 * Client-side command output: send ignores the command source and routes every message, with the
 * common chat prefix added, to the local player through the chat service.
 */
package net.lordevio.livetranslator.forge.command;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.command.CommandPlatform;
import net.lordevio.livetranslator.text.CText;
import net.minecraft.commands.CommandSourceStack;

public final class ForgeClientCommandPlatform implements CommandPlatform<CommandSourceStack> {
    @Override
    public void send(CommandSourceStack source, CText message) {
        Services.chat().sendToPlayer(CommonChat.withPrefix(message));
    }
}
