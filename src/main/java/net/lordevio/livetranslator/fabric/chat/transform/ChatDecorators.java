/*
 * Adds display extras to a chat line that has already been rewritten: a hover tooltip holding the
 * original text, and a blue "[lang] " tag in front. Each method returns its input unchanged when
 * the message or its optional string is null.
 */
package net.lordevio.livetranslator.fabric.chat.transform;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

final class ChatDecorators {
    private ChatDecorators() {}

    static Component addHoverOriginal(Component message, @Nullable String hoverText) {
        if (message == null || hoverText == null) {
            return message;
        }
        // Working on a copy leaves the caller's component untouched. The hover goes on the copy's
        // root style and replaces any hover event already set there.
        MutableComponent copy = message.copy();
        copy.setStyle(copy.getStyle().withHoverEvent(new HoverEvent.ShowText(Component.literal(hoverText))));
        return copy;
    }

    static Component addLanguagePrefix(
        Component message,
        @Nullable String lang,
        boolean suggestReply
    ) {
        if (message == null || lang == null) {
            return message;
        }
        Style langStyle = Style.EMPTY.withColor(ChatFormatting.BLUE)
            .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                suggestReply ? "Click to reply with \"@" + lang + " \"" : "Language: " + lang
            )));
        // With suggestReply, clicking the tag fills the chat input with "@lang ", for example "@de
        // ", which matches the hover hint.
        if (suggestReply) {
            langStyle = langStyle.withClickEvent(new ClickEvent.SuggestCommand("@" + lang + " "));
        }

        // The result reads "[de] message". Only the language text carries the blue style; the
        // brackets and the message keep their own styling.
        return Component.literal("[")
            .append(Component.literal(lang).setStyle(langStyle))
            .append("] ")
            .append(message);
    }
}
