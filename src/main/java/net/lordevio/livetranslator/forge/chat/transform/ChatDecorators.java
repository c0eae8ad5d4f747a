/*
 * Adds display decorations to a chat line: a hover tooltip with given text, and a bracketed
 * language tag in blue that can be clicked. Each method returns its input unchanged when the
 * message or the text it needs is null.
 */
package net.lordevio.livetranslator.forge.chat.transform;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

final class ChatDecorators
{
    private ChatDecorators() {}

    static Component addHoverOriginal(final Component message, @Nullable final String hoverText)
    {
        if (message == null || hoverText == null)
            return message;

        // The method styles a copy, so the caller's component keeps its style. The new hover
        // replaces any hover already on the root style.
        final MutableComponent copy = message.copy();
        return copy.withStyle(copy.getStyle().withHoverEvent(new HoverEvent.ShowText(Component.literal(hoverText))));
    }

    static Component addLanguagePrefix(final Component message, @Nullable final String lang, final boolean suggestReply)
    {
        if (message == null || lang == null)
            return message;

        Style langStyle = Style.EMPTY.withColor(ChatFormatting.BLUE)
            .withHoverEvent(new HoverEvent.ShowText(Component.literal(suggestReply
                ? "Click to reply with \"@" + lang + " \""
                : "Language: " + lang)));
        // With replies suggested, clicking the tag fills the chat box: lang "de" suggests "@de ".
        if (suggestReply)
            langStyle = langStyle.withClickEvent(new ClickEvent.SuggestCommand("@" + lang + " "));
        // The result reads "[de] message", and only the language code carries the tag style.
        return Component.literal("[")
            .append(Component.literal(lang).withStyle(langStyle))
            .append("] ")
            .append(message);
    }
}
