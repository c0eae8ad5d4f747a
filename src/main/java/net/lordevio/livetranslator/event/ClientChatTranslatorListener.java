/*
 * Turns each translator event into a chat line for the local player. It skips events that arrive
 * before platform services exist and events that map to no message.
 */
package net.lordevio.livetranslator.event;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.text.CText;

public final class ClientChatTranslatorListener implements TranslatorEventListener {

    @Override
    public void onTranslatorEvent(TranslatorEvent event) {
        // If platform services aren't initialized yet, ignore
        if (!Services.isInitialized()) {
            return;
        }

        CText msg = TranslatorEventChatMessages.toChatMessage(event);
        // toChatMessage returns null for any event type its switch has no case for.
        if (msg == null) {
            return;
        }

        Services.chat().sendToPlayer(msg);
    }
}
