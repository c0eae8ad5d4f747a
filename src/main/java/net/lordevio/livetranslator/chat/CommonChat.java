/*
 * Builds the colored CText pieces and the shared prefix used in the mod's chat output.
 * sendToPlayer puts the prefix in front of a message and passes it to the ChatSink held by
 * Services, so it throws until Services.init has run.
 */
package net.lordevio.livetranslator.chat;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.text.CText;

public final class CommonChat {
    private CommonChat() {}

    public static final String PREFIX = "[LiveTranslator] ";

    public static CText grayItalic(String s) {
        return CText.literal(s).color(CText.Color.GRAY).italic();
    }

    public static CText red(String s) {
        return CText.literal(s).color(CText.Color.RED);
    }

    public static CText green(String s) {
        return CText.literal(s).color(CText.Color.GREEN);
    }

    public static CText blue(String s) {
        return CText.literal(s).color(CText.Color.BLUE);
    }

    /**
     * The prefix is added here, so callers pass only the body, e.g. red("x") arrives as
     * "[LiveTranslator] x".
     */
    public static void sendToPlayer(CText message) {
        Services.chat().sendToPlayer(CText.literal(PREFIX).append(message));
    }

    /**
     * Formats a chat line, e.g. playerName "p" and message "hi" give "<p> hi".
     */
    public static CText buildPlayerText(String message, String playerName) {
        return CText.literal("<" + playerName + "> ").append(CText.literal(message));
    }

    /**
     * Built once when the class loads and reused by the status lines in the command code.
     */
    public static final CText ON_TEXT = green("ON");
    public static final CText OFF_TEXT = red("OFF");
    public static final CText LOADING_TEXT = blue("LOADING");

    public static CText withPrefix(CText message) {
        return CText.literal(PREFIX).append(message);
    }
}
