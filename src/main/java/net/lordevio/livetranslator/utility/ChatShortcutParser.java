/*
 * Recognises chat messages written as "@code text" and splits them into a lowercased language code
 * and the remaining text.
 */
package net.lordevio.livetranslator.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatShortcutParser {

    private static final Pattern LANG_PREFIX_PATTERN = Pattern.compile("^@([a-z]{2,3})\\s+(.+)$", Pattern.CASE_INSENSITIVE);

    public static Result parse(String message) {
        Matcher matcher = LANG_PREFIX_PATTERN.matcher(message);
		if (matcher.find()) {
            return new Result(true, matcher.group(1).toLowerCase(), matcher.group(2));
        }
        // A message that does not match comes back unchanged, with no language.
        return new Result(false, null, message);
    }

    public record Result(boolean isShortcut, String targetLang, String strippedMessage) {}
	
}
