/*
 * Maps between ISO 639 language codes and human-readable names using the JDK's Locale data. A
 * static block builds an immutable code set and English name lookups once at class load.
 * normalizeToCode checks user input against these tables, and displayName and suggestions produce
 * localized labels through a lazily filled cache.
 */
package net.lordevio.livetranslator.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class IsoLanguages {
	/**
	 * Pairs a language code with the label shown for it in a chosen display locale.
	 */
	public record Suggestion(String code, String label) {

	}

	private static final Set<String> VALID_CODES;

	private static final Map<String, String> NAME_TO_CODE;

	private static final Map<String, String> CODE_TO_ENGLISH_NAME;

	/**
	 * Two-level cache keyed first by lowercase code and then by display locale; concurrent maps
	 * let several threads fill it.
	 */
	private static final Map<String, Map<Locale, String>> DISPLAY_NAME_CACHE;
	static {
		Set<String> codes = new HashSet<>(Arrays.asList(Locale.getISOLanguages()));
		Map<String, String> map = new HashMap<>();
		Map<String, String> codeToName = new HashMap<>();
		for (String code : codes) {
			Locale loc = Locale.forLanguageTag(code);
			String name = loc.getDisplayLanguage(Locale.ENGLISH);
			// Codes the JDK has no English name for stay valid codes but get no entry in either
			// name map.
			if (name.isBlank()) {
				continue;
			}
			String lower = name.toLowerCase(Locale.ROOT);
			// When two codes share an English name, the code iterated last wins, and HashSet
			// iteration order is unspecified.
			map.put(lower, code);
			codeToName.put(code, name);
		}
		VALID_CODES = Collections.unmodifiableSet(codes);
		NAME_TO_CODE = Collections.unmodifiableMap(map);
		CODE_TO_ENGLISH_NAME = Collections.unmodifiableMap(codeToName);
		DISPLAY_NAME_CACHE = new ConcurrentHashMap<>();
	}

	private IsoLanguages() {
	}

	public static Set<String> codes() {
		return VALID_CODES;
	}

	public static String englishName(String code) {
		if (code == null) {
			return "";
		}
		String c = code.toLowerCase(Locale.ROOT);
		// An unknown code falls back to its own lowercased form, so "XX" yields "xx".
		return CODE_TO_ENGLISH_NAME.getOrDefault(c, c);
	}

	public static String displayName(String code,
			Locale displayLocale) {
		if (code == null) {
			return "";
		}
		String c = code.toLowerCase(Locale.ROOT);
		Locale dl = (displayLocale == null ? Locale.ENGLISH : displayLocale);
		Map<Locale, String> perLocale = DISPLAY_NAME_CACHE.computeIfAbsent(c, k -> new ConcurrentHashMap<>());
		return perLocale.computeIfAbsent(dl, loc -> {
			Locale langLoc = Locale.forLanguageTag(c);
			// A blank name for the requested locale falls back to the English name, and from there
			// to the code itself.
			String name = langLoc.getDisplayLanguage(loc);
			if (name == null || name.isBlank()) {
				return englishName(c);
			}
			return name;
		});
	}

	/**
	 * Accepts a code or an English language name in any letter case with surrounding spaces, so "
	 * French " yields "fr"; null, blank or unmatched input throws IllegalArgumentException.
	 */
	public static String normalizeToCode(String input) {
		if (input == null) {
			throw new IllegalArgumentException("Language is null");
		}
		String trimmed = input.trim();
		if (trimmed.isEmpty()) {
			throw new IllegalArgumentException("Language is empty");
		}
		String lower = trimmed.toLowerCase(Locale.ROOT);
		if (VALID_CODES.contains(lower)) {
			return lower;
		}
		String code = NAME_TO_CODE.get(lower);
		if (code != null) {
			return code;
		}
		throw new IllegalArgumentException("Invalid language: " + input);
	}

	public static List<Suggestion> suggestions(Locale displayLocale) {
		Locale dl = (displayLocale == null ? Locale.ENGLISH : displayLocale);
		List<Suggestion> out = new ArrayList<>(VALID_CODES.size());
		for (String code : VALID_CODES) {
			String name = displayName(code, dl);
			out.add(new Suggestion(code, name));
		}
		// Labels are sorted case-insensitively and ties are broken by code, so the order is stable
		// even when two codes share a label.
		out.sort(Comparator.comparing(Suggestion::label, String.CASE_INSENSITIVE_ORDER).thenComparing(Suggestion::code));
		return out;
	}

	public static String invalidLanguageMessage() {
		return "Invalid language. Use codes like 'en', 'es', 'fr', etc.";
	}
}
