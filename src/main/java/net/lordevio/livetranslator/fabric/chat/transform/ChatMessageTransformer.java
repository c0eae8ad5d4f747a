/*
 * Public entry point of the chat transform package. parseChat hands off to the parser.
 * buildTranslatedMessage swaps the body inside the original formatted line, then adds the
 * original-text hover, then the language prefix.
 */
package net.lordevio.livetranslator.fabric.chat.transform;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ChatMessageTransformer {
    private ChatMessageTransformer() {}

    /**
     * Both fields null means the line was not recognised as chat.
     */
    public record ParsedChat(@Nullable String sender, @Nullable String body) {
    }

    public static ParsedChat parseChat(@Nullable Component fullLine) {
        return ChatMessageParser.parseChat(fullLine);
    }

    public static Component buildTranslatedMessage(
        @Nullable Component originalFullLine,
        String originalBodyPlain,
        String translatedBodyPlain,
        @Nullable String detectedLangOrNull,
        boolean suggestReply,
        @Nullable String hoverOriginalOrNull
    ) {
        Component replaced = TextBodyRewriter.replaceBodyPreservingFormat(
            originalFullLine,
            originalBodyPlain,
            translatedBodyPlain
        );
        // The hover is applied before the prefix so it lands on the rewritten line's root style
        // rather than on the "[lang] " wrapper.
        Component withHover = ChatDecorators.addHoverOriginal(replaced, hoverOriginalOrNull);
        return ChatDecorators.addLanguagePrefix(withHover, detectedLangOrNull, suggestReply);
    }
}
