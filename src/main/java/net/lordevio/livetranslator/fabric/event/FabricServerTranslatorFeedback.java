/*
 * Holds the single shared chat listener that server commands point at the issuing player.
 */
package net.lordevio.livetranslator.fabric.event;

public final class FabricServerTranslatorFeedback {
    private FabricServerTranslatorFeedback() {}

    public static final FabricServerChatTranslatorListener LISTENER = new FabricServerChatTranslatorListener();
}
