/*
 * Public entry point for chat translation: it parses a received line into sender and body, and it
 * builds the translated line. Building first swaps the body for the translation while keeping
 * formatting, then adds the hover with the original text, then adds the language prefix. Because
 * the prefix is added last, it wraps the hovered line and does not carry that hover itself.
 */
package net.lordevio.livetranslator.forge.chat.transform;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ChatMessageTransformer
{
    private ChatMessageTransformer() {}

    /**
     * Either field may be null. Both null means the line was skipped or not understood.
     */
    public record ParsedChat(@Nullable String sender, @Nullable String body)
    {
        @Nullable
        public String sender()
        {
            return sender;
        }

        @Nullable
        public String body()
        {
            return body;
        }
    }

    public static ParsedChat parseChat(final Component fullLine)
    {
        return ChatMessageParser.parseChat(fullLine);
    }

    public static Component buildTranslatedMessage(final Component originalFullLine,
                                                   final String originalBodyPlain,
                                                   final String translatedBodyPlain,
                                                   @Nullable final String detectedLangOrNull,
                                                   final boolean suggestReply,
                                                   @Nullable final String hoverOriginalOrNull)
    {
        // If the body cannot be found, the line comes back unchanged but still gets the hover and
        // the prefix.
        final Component replaced = ComponentBodyRewriter.replaceBodyPreservingFormat(
            originalFullLine, originalBodyPlain, translatedBodyPlain);
        final Component withHover = ChatDecorators.addHoverOriginal(replaced, hoverOriginalOrNull);
        return ChatDecorators.addLanguagePrefix(withHover, detectedLangOrNull, suggestReply);
    }
}
