/*
 * Holds the single shared listener that server commands retarget to route translator feedback to a
 * player.
 */
package net.lordevio.livetranslator.forge.event;

public final class ForgeServerTranslatorFeedback {
    private ForgeServerTranslatorFeedback() {
    }

    public static final ForgeServerChatTranslatorListener LISTENER = new ForgeServerChatTranslatorListener();
}
