/*
 * Turns translator lifecycle events into one status chat line each for the local player: loading,
 * dependency setup, download progress, ready, failure or stopped. On the calling thread the event
 * is only used to test for a player; building and sending the line happen on the client thread
 * through execute. Event types with no case fall to default and show nothing.
 */
package net.lordevio.livetranslator.chat;

import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventListener;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * This listener handles {@link TranslatorEvent} by showing chat updates
 */
public class ChatTranslatorListener implements TranslatorEventListener {

    @Override
    public void onTranslatorEvent(TranslatorEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is nowhere to show the line, so events before joining a world are
        // dropped rather than queued.
        if (mc.player == null) {
            return;
        }

        // The switch and the send run later on the client thread, reading the captured event
        // object at that time.
        mc.execute(() -> {
            Component msg = null;
            switch (event.getType()) {
                case TRANSLATOR_START ->
                        msg = Component.literal("Translator is ")
                                .append(ChatMessenger.LOADING_TEXT);

                case DEPENDENCY_CHECK_START ->
                        msg = ChatMessenger.grayItalic("Checking Python installation...");

                case ENV_SETUP_START ->
                        msg = ChatMessenger.grayItalic("Setting up Python virtual environment...");

                case DEPENDENCIES_INSTALL_START ->
                        msg = ChatMessenger.grayItalic("Installing Python dependencies...");

                // Example: progress 42 gives "Downloading model... 42%" with the number in blue.
                case MODEL_DOWNLOAD_PROGRESS ->
                        msg = Component.literal("Downloading model... ")
                                .append(ChatMessenger.blue(event.getProgress() + "%"));

                case MODEL_DOWNLOAD_COMPLETE ->
                        msg = ChatMessenger.green("Model download complete.");

                case SERVER_STARTING ->
                        msg = ChatMessenger.grayItalic("Starting Python translation server...");

                case TRANSLATOR_READY ->
                        msg = Component.literal("Translator is ")
                                .append(ChatMessenger.ON_TEXT);

                // Two lines in one component: the red failure reason carrying the event's message,
                // then the OFF status, joined by a newline literal.
                case ERROR -> {
                    msg = Component.empty()
                            .append(ChatMessenger.red("Translator failed: " + event.getMessage()))
                            .append(Component.literal("\n"))
                            .append(
                                    Component
                                            .literal("Translator is ")
                                            .append(ChatMessenger.OFF_TEXT));
                }

                case STOPPED ->
                        msg = Component.literal("Translator is ")
                                .append(ChatMessenger.OFF_TEXT);

                default -> {
                }
            }

            // msg stays null only for event types the switch does not handle.
            if (msg != null) ChatMessenger.sendToPlayer(msg);
        });
    }
}
