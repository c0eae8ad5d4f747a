/*
 * Splits a received chat line into a sender name and a body, trying several strategies in order
 * and returning the first that succeeds. Lines that start with the "[LiveTranslator]" tag, or that
 * contain a newline, are skipped. A translatable line with at least two arguments is read from
 * arguments 0 and 1. Otherwise the "<name> body" form is tried, and then a delimiter split such as
 * "name: body". A miss yields a ParsedChat whose two fields are null, never a null reference.
 */
package net.lordevio.livetranslator.fabric.chat.transform;

import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

final class ChatMessageParser {
    private ChatMessageParser() {}

    static ChatMessageTransformer.ParsedChat parseChat(@Nullable Component fullLine) {
        if (fullLine == null) {
            return new ChatMessageTransformer.ParsedChat(null, null);
        }

        String raw = fullLine.getString();
        // Section-sign codes are removed so the prefix and angle checks see plain text. For
        // example, "§a<Bob>§r hi" becomes "<Bob> hi".
        String rawText = stripSectionFormatting(raw);

        // Lines the mod printed itself are ignored so they are not parsed again as player chat.
        if (rawText.startsWith("[LiveTranslator]")) {
            LiveTranslatorLogger.LOGGER.debug("parseChat=IGNORE selfMessage");
            return new ChatMessageTransformer.ParsedChat(null, null);
        }
        if (rawText.indexOf('\n') >= 0) {
            LiveTranslatorLogger.LOGGER.debug("parseChat=IGNORE multiline");
            return new ChatMessageTransformer.ParsedChat(null, null);
        }

        // Arguments are read from the component tree, so their strings are not section-stripped.
        if (fullLine.getContents() instanceof TranslatableContents tc) {
            Object[] args = tc.getArgs();
            if (args != null && args.length >= 2) {
                String sender = (args[0] instanceof Component t0) ? t0.getString() : null;
                String body = (args[1] instanceof Component t1) ? t1.getString() : null;
                // A field is null when its argument is not a component. The result is still
                // accepted if either field is present.
                if (sender != null || body != null) {
                    LiveTranslatorLogger.LOGGER.debug("parseChat=TRANS key={} sender={} body={}", tc.getKey(), sender, body);
                    return new ChatMessageTransformer.ParsedChat(sender, body);
                }
            }
        }

        String senderAngle = extractSenderAngle(rawText);
        String bodyAngle = extractBodyAngle(rawText);
        // Both angle parts are required. "<Bob>" alone gives a null body and falls through to the
        // delimiter split.
        if (senderAngle != null && bodyAngle != null) {
            LiveTranslatorLogger.LOGGER.debug("parseChat=ANGLE sender={} body={}", senderAngle, bodyAngle);
            return new ChatMessageTransformer.ParsedChat(senderAngle, bodyAngle);
        }

        ChatMessageTransformer.ParsedChat delim = parseByDelimiterHeuristic(rawText);
        if (delim.sender() != null && delim.body() != null) {
            LiveTranslatorLogger.LOGGER.debug("parseChat=DELIM sender={} body={}", delim.sender(), delim.body());
            return delim;
        }

        LiveTranslatorLogger.LOGGER.debug("parseChat=MISS raw={}", rawText);
        return new ChatMessageTransformer.ParsedChat(null, null);
    }

    /**
     * Each section sign is dropped together with the character after it. A lone sign at the end is
     * dropped by itself.
     */
    private static String stripSectionFormatting(String s) {
        if (s == null || s.isEmpty()) return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§') {
                if (i + 1 < s.length()) {
                    i++;
                }
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Always returns an instance; a failure is signalled by null fields.
     */
    private static @Nullable ChatMessageTransformer.ParsedChat parseByDelimiterHeuristic(String s) {
        if (s == null) return new ChatMessageTransformer.ParsedChat(null, null);

        // Delimiters are tried in the order ": ", then " » ", then a bare "»". The first
        // occurrence splits the line, so "[VIP] Bob: a: b" gives "[VIP] Bob" and "a: b".
        int splitAt = s.indexOf(": ");
        String delim = ": ";
        if (splitAt < 0) {
            splitAt = s.indexOf(" » ");
            delim = " » ";
        }
        if (splitAt < 0) {
            splitAt = s.indexOf("»");
            delim = "»";
        }
        if (splitAt < 0) {
            return new ChatMessageTransformer.ParsedChat(null, null);
        }

        String left = s.substring(0, splitAt).trim();
        String right = s.substring(splitAt + delim.length()).trim();
        if (right.isEmpty()) {
            return new ChatMessageTransformer.ParsedChat(null, null);
        }

        // Only the last word to the left of the delimiter counts as the sender, so "[VIP] Bob"
        // yields "Bob".
        String sender = lastToken(left);
        if (sender == null || !looksLikePlayerName(sender)) {
            return new ChatMessageTransformer.ParsedChat(null, null);
        }
        return new ChatMessageTransformer.ParsedChat(sender, right);
    }

    /**
     * Scans backward from the end over the final run of non-whitespace characters. For example, "a
     * b  c" gives "c".
     */
    private static @Nullable String lastToken(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        int i = s.length() - 1;
        while (i >= 0 && Character.isWhitespace(s.charAt(i))) i--;
        if (i < 0) return null;
        int end = i + 1;
        while (i >= 0 && !Character.isWhitespace(s.charAt(i))) i--;
        int start = i + 1;
        String tok = s.substring(start, end).trim();
        return tok.isEmpty() ? null : tok;
    }

    /**
     * Accepts 3 to 16 characters, each an ASCII letter, digit or underscore. "[VIP]" fails on its
     * brackets and "Al" fails on length.
     */
    private static boolean looksLikePlayerName(String s) {
        if (s == null) return false;
        int n = s.length();
        if (n < 3 || n > 16) return false;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || (c == '_');
            if (!ok) return false;
        }
        return true;
    }

    private static @Nullable String extractSenderAngle(String full) {
        if (full == null) return null;
        if (full.startsWith("<")) {
            // The first '>' ends the name, and end > 1 rejects "<>". "<Bob> hi" gives "Bob".
            int end = full.indexOf('>');
            if (end > 1) return full.substring(1, end).trim();
        }
        return null;
    }

    private static @Nullable String extractBodyAngle(String full) {
        if (full == null) return null;
        if (full.startsWith("<")) {
            int end = full.indexOf('>');
            // The body is everything after the first '>', trimmed. A line ending at '>' gives
            // null, while "<Bob>   " gives an empty string.
            if (end >= 0 && end + 1 < full.length()) return full.substring(end + 1).trim();
        }
        return null;
    }
}
