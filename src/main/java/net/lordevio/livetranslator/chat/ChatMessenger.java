/*
 * Builds coloured chat components and sends them to the local player behind a fixed prefix. The
 * status labels are built once and reused by the translator status listener, and buildPlayerText
 * gives the "<name> message" shape the chat translators use for rebuilt lines.
 */
package net.lordevio.livetranslator.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class ChatMessenger {

    private static final String PREFIX = "[LiveTranslator] ";

    /**
     * Built at class load through color(), which does not read SYSTEM_STYLE, so these constants do
     * not depend on that later field being set.
     */
    public static final Component ON_TEXT = green("ON");
    public static final Component OFF_TEXT = red("OFF");
    public static final Component LOADING_TEXT = blue("LOADING");

    // ------------------ Styled Components ------------------
    private static Component color(String message, ChatFormatting color) {
        return Component.literal(message).setStyle(Style.EMPTY.withColor(color));
    }
    /**
     * Reads SYSTEM_STYLE, which is initialised below the constants above; it works once the class
     * has loaded, but not from a static initializer placed above that field.
     */
    public static Component grayItalic(String text) {
        return Component.literal(text).setStyle(SYSTEM_STYLE);
    }

    private static final Style SYSTEM_STYLE =
            Style.EMPTY
                    .withColor(ChatFormatting.GRAY)
                    .withItalic(true);

    public static Component red(String msg) { return color(msg, ChatFormatting.RED); }

    public static Component green(String msg) { return color(msg, ChatFormatting.GREEN); }

    public static Component blue(String msg) {
        return color(msg, ChatFormatting.BLUE);
    }

    // ------------------ Send to Player ------------------

    public static void sendToPlayer(Component text) {
        // Only the client's local player is reachable here; with no player, for example outside a
        // world, the message is dropped without notice.
        var player = Minecraft.getInstance().player;
        if (player != null) {
            player.sendSystemMessage(Component.literal(PREFIX).append(text));
        }
    }

    // ------------------ Build pre-formatted components ------------------

    public static MutableComponent buildPlayerText(String message, String playerName) {
        // Example: message "hola" and playerName "Ana" give "<Ana> hola", the same layout the
        // incoming parser splits on the first '>'.
        return Component.literal("<" + playerName + "> ")
                .append(message);
    }

}
