/*
 * Client-side command output: send ignores its source and puts the prefixed message into the local
 * player's chat through the shared chat service, so no server round trip is involved.
 */
package net.lordevio.livetranslator.fabric.command;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.command.CommandPlatform;
import net.lordevio.livetranslator.text.CText;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class FabricClientCommandPlatform implements CommandPlatform<FabricClientCommandSource> {
    @Override
    public void send(FabricClientCommandSource source, CText message) {
        Services.chat().sendToPlayer(CommonChat.withPrefix(message));
    }
}
