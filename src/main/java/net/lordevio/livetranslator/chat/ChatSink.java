/*
 * Port through which formatted chat text is delivered to the player.
 */
package net.lordevio.livetranslator.chat;

import net.lordevio.livetranslator.text.CText;

public interface ChatSink {
    void sendToPlayer(CText message);
}
