/*
 * Pulls a sender name and body text out of a received chat line. When the line is skipped or
 * nothing matches, it returns a pair with both parts null. Lines whose visible text starts with
 * the mod's own tag, or that contain a newline, are skipped. Otherwise it tries, in order, the
 * first two arguments of a translatable line, a leading "<name>" prefix, and a split on a "name:
 * text" or "»" delimiter. It logs which path matched.
 */
package net.lordevio.livetranslator.forge.chat.transform;

import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

final class ChatMessageParser
{
    private ChatMessageParser() {}

    static ChatMessageTransformer.ParsedChat parseChat(final Component fullLine)
    {
        if (fullLine == null)
            return new ChatMessageTransformer.ParsedChat(null, null);

        final String raw     = fullLine.getString();
        final String rawText = stripSectionFormatting(raw);

        // Lines that carry this prefix are not parsed, so output marked with the tag is not picked
        // up again as chat.
        if (rawText.startsWith("[LiveTranslator]"))
        {
            LiveTranslatorLogger.LOGGER.debug("parseChat=IGNORE selfMessage");
            return new ChatMessageTransformer.ParsedChat(null, null);
        }

        if (rawText.indexOf('\n') >= 0)
        {
            LiveTranslatorLogger.LOGGER.debug("parseChat=IGNORE multiline");
            return new ChatMessageTransformer.ParsedChat(null, null);
        }

        final ComponentContents contents = fullLine.getContents();

        if (contents instanceof final TranslatableContents tc)
        {
            final Object[] args = tc.getArgs();

            if (args != null && args.length >= 2)
            {
                final String sender = args[0] instanceof final Component senderComponent ? senderComponent.getString() : null;
                final String body   = args[1] instanceof final Component bodyComponent   ? bodyComponent.getString()   : null;

                // Only one of the two needs to be a component. A plain-string sender with a
                // component body gives (null, body).
                if (sender != null || body != null)
                {
                    LiveTranslatorLogger.LOGGER.debug("parseChat=TRANS key={} sender={} body={}",
                        tc.getKey(), sender, body);
                    return new ChatMessageTransformer.ParsedChat(sender, body);
                }
            }
        }

        final String senderAngle = extractSenderAngle(rawText);
        final String bodyAngle   = extractBodyAngle(rawText);

        // The angle form is used only when both the name and the body are found.
        if (senderAngle != null && bodyAngle != null)
        {
            LiveTranslatorLogger.LOGGER.debug("parseChat=ANGLE sender={} body={}", senderAngle, bodyAngle);
            return new ChatMessageTransformer.ParsedChat(senderAngle, bodyAngle);
        }

        final ChatMessageTransformer.ParsedChat delim = parseByDelimiterHeuristic(rawText);

        if (delim.sender() != null && delim.body() != null)
        {
            LiveTranslatorLogger.LOGGER.debug("parseChat=DELIM sender={} body={}", delim.sender(), delim.body());
            return delim;
        }

        LiveTranslatorLogger.LOGGER.debug("parseChat=MISS raw={}", rawText);
        return new ChatMessageTransformer.ParsedChat(null, null);
    }

    // Drops each section sign together with the formatting code character that follows it
    private static String stripSectionFormatting(final String s)
    {
        if (s == null || s.isEmpty())
            return s;

        final StringBuilder out = new StringBuilder(s.length());

        for (int i = 0; i < s.length(); i++)
        {
            final char c = s.charAt(i);

            if (c == '§')
            {
                // A section sign at the very end has no code after it, so it is dropped alone.
                if (i + 1 < s.length())
                    i++;

                continue;
            }

            out.append(c);
        }

        return out.toString();
    }

    @Nullable
    private static ChatMessageTransformer.ParsedChat parseByDelimiterHeuristic(final String s)
    {
        if (s == null)
            return new ChatMessageTransformer.ParsedChat(null, null);

        // Delimiters are tried in the order ": ", " » ", "»". The first occurrence of the chosen
        // one splits the line, so "Bob: a: b" gives body "a: b".
        int splitAt    = s.indexOf(": ");
        String delim   = ": ";

        if (splitAt < 0)
        {
            splitAt = s.indexOf(" » ");
            delim   = " » ";
        }

        if (splitAt < 0)
        {
            splitAt = s.indexOf("»");
            delim   = "»";
        }

        if (splitAt < 0)
            return new ChatMessageTransformer.ParsedChat(null, null);

        final String left  = s.substring(0, splitAt).trim();
        final String right = s.substring(splitAt + delim.length()).trim();

        if (right.isEmpty())
            return new ChatMessageTransformer.ParsedChat(null, null);

        // The sender is the last word before the delimiter, so a prefix is skipped: "[VIP] Steve:
        // hi" gives sender "Steve".
        final String sender = lastToken(left);

        if (sender == null || !looksLikePlayerName(sender))
            return new ChatMessageTransformer.ParsedChat(null, null);

        return new ChatMessageTransformer.ParsedChat(sender, right);
    }

    @Nullable
    private static String lastToken(final String s)
    {
        if (s == null)
            return null;

        final String trimmed = s.trim();

        if (trimmed.isEmpty())
            return null;

        // The loop steps back over trailing whitespace to find where the word ends, then steps
        // back to the whitespace before it to find where the word starts.
        int i = trimmed.length() - 1;

        while (i >= 0 && Character.isWhitespace(trimmed.charAt(i)))
            i--;

        if (i < 0)
            return null;

        final int end = i + 1;

        while (i >= 0 && !Character.isWhitespace(trimmed.charAt(i)))
            i--;

        final int start = i + 1;
        final String tok = trimmed.substring(start, end).trim();

        return tok.isEmpty() ? null : tok;
    }

    /**
     * Accepts 3 to 16 ASCII letters, digits or underscores. "Steve_01" passes, while "[VIP]" or
     * "Al" fails.
     */
    private static boolean looksLikePlayerName(final String s)
    {
        if (s == null)
            return false;

        final int n = s.length();

        if (n < 3 || n > 16)
            return false;

        for (int i = 0; i < n; i++)
        {
            final char c = s.charAt(i);
            final boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';

            if (!ok)
                return false;
        }

        return true;
    }

    /**
     * The text must start with "<" and have at least one character before the first ">". "<Alex>
     * hi" gives "Alex", and "<>" gives null.
     */
    @Nullable
    private static String extractSenderAngle(final String full)
    {
        if (full == null)
            return null;

        if (full.startsWith("<"))
        {
            final int end = full.indexOf('>');

            if (end > 1)
                return full.substring(1, end).trim();
        }

        return null;
    }

    /**
     * Returns everything after the first ">", trimmed. "<Alex> hi" gives "hi", and "<Alex> " gives
     * an empty string rather than null, which the angle path still accepts.
     */
    @Nullable
    private static String extractBodyAngle(final String full)
    {
        if (full == null)
            return null;

        if (full.startsWith("<"))
        {
            final int end = full.indexOf('>');

            if (end >= 0 && end + 1 < full.length())
                return full.substring(end + 1).trim();
        }

        return null;
    }
}
