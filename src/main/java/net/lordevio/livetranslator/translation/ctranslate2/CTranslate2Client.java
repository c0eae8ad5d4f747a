package net.lordevio.livetranslator.translation.ctranslate2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.translation.Translator;
import net.lordevio.livetranslator.translation.TranslatorManager;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;

public class CTranslate2Client {

    private static final Gson gson = new Gson();

    /**
     * Returns null on any failure, so callers must check the result; a source of "auto" is sent
     * without a sourceLanguage value (see TranslationRequest).
     */
    public static Translator.TranslationResult translate(String text, String targetLang, String sourceLang) {
        try {
            int port = Services.runtimeConfig().server.port;
            URL url = new URL("http://127.0.0.1:" + port + "/translate");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Connect within 3 s and read within 5 s; a timeout throws, lands in the catch and
            // stops the translator.
            conn.setConnectTimeout(3_000);
            conn.setReadTimeout(5_000);

            TranslationRequest request = new TranslationRequest(text, sourceLang, targetLang);
            String jsonInput = gson.toJson(request);

            // The body must be written before getResponseCode, which reads the server's status.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(jsonInput.getBytes(StandardCharsets.UTF_8));
            }

            int responseCode = conn.getResponseCode();
            // A server error counts as the backend failing and stops it, whereas the non-200 codes
            // below are only logged.
            if (responseCode >= 500) {
                handleServerFailure("Translation server returned HTTP " + responseCode, null);
                return null;
            }

            if (responseCode != 200) {
                LiveTranslatorLogger.LOGGER.error("Translation request failed with code: {}", responseCode);
                return null;
            }

            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                TranslationResponse response = gson.fromJson(reader, TranslationResponse.class);
                // A body without translatedText is rejected; detectedLanguage may still be null in
                // a returned result.
                if (response == null || response.translatedText == null) {
                    LiveTranslatorLogger.LOGGER.error("Translation response was null/invalid");
                    return null;
                }

                return new Translator.TranslationResult(
                        response.translatedText,
                        response.detectedLanguage
                );
            }
        } catch (Exception e) {
            // Connection refusal, timeouts and malformed JSON all end here, and each one stops the
            // translator.
            handleServerFailure("Translation server became unreachable", e);
            return null;
        }
    }

    public static Map<String, Translator.TranslationResult> translateBatch(String text, List<String> targetLangs, String sourceLang) {
        // Null or blank text, or no targets, returns an empty map without contacting the server.
        if (text == null || text.isBlank() || targetLangs == null || targetLangs.isEmpty()) {
            return Collections.emptyMap();
        }

        // LinkedHashSet drops duplicates but keeps first-seen order, and then null or blank codes
        // are removed; e.g. [de, fr, de, ""] becomes [de, fr], and a list of only blanks returns
        // an empty map.
        List<String> uniqueLangs = new ArrayList<>(new LinkedHashSet<>(targetLangs));
        uniqueLangs.removeIf(lang -> lang == null || lang.isBlank());
        if (uniqueLangs.isEmpty()) {
            return Collections.emptyMap();
        }

        try {
            int port = Services.runtimeConfig().server.port;
            URL url = new URL("http://127.0.0.1:" + port + "/translate/batch");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(3_000);
            // A 15 s read timeout, three times translate's 5 s, applies to a request covering
            // every target.
            conn.setReadTimeout(15_000);

            BatchTranslationRequest request = new BatchTranslationRequest(text, sourceLang, uniqueLangs);
            String jsonInput = gson.toJson(request);

            try (OutputStream os = conn.getOutputStream()) {
                os.write(jsonInput.getBytes(StandardCharsets.UTF_8));
            }

            int responseCode = conn.getResponseCode();
            if (responseCode >= 500) {
                handleServerFailure("Translation server returned HTTP " + responseCode, null);
                return Collections.emptyMap();
            }

            if (responseCode != 200) {
                LiveTranslatorLogger.LOGGER.error("Batch translation request failed with code: {}", responseCode);
                return Collections.emptyMap();
            }

            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                BatchTranslationResponse response = gson.fromJson(reader, BatchTranslationResponse.class);
                // A missing translations object rejects the whole response; a missing entry for
                // one language only drops that language below.
                if (response == null || response.translations == null) {
                    LiveTranslatorLogger.LOGGER.error("Batch translation response was null/invalid");
                    return Collections.emptyMap();
                }

                Map<String, Translator.TranslationResult> results = new HashMap<>();

                // Iterates the requested languages rather than the response keys, so extra
                // languages from the server are ignored and the map may hold fewer entries than
                // requested; e.g. asking for [de, fr] when only de is answered yields one entry.
                for (String lang : uniqueLangs) {
                    String translated = response.translations.get(lang);
                    if (translated == null) {
                        LiveTranslatorLogger.LOGGER.warn("Batch translation missing result for targetLang={}", lang);
                        continue;
                    }

                    // Every result shares the batch response's single detectedLanguage.
                    results.put(lang, new Translator.TranslationResult(
                            translated,
                            response.detectedLanguage
                    ));
                }

                return results;
            }
        } catch (Exception e) {
            handleServerFailure("Translation server became unreachable", e);
            return Collections.emptyMap();
        }
    }

    /**
     * Posts the message wrapped in an IllegalStateException with t as its cause (t may be null),
     * then stops the current translator via TranslatorManager.
     */
    private static void handleServerFailure(String message, Throwable t) {
        TranslatorEventBus.post(new TranslatorEvent(
                TranslatorEvent.Type.ERROR,
                new IllegalStateException(message, t)
        ));
        TranslatorManager.stopTranslator();
    }

    /**
     * SerializedName ties each field to its JSON key, so a change to the server's field names must
     * be mirrored here.
     */
    private static class TranslationRequest {
        @SerializedName("text")
        String text;

        @SerializedName("sourceLanguage")
        String sourceLang;

        @SerializedName("targetLanguage")
        String targetLang;

        TranslationRequest(String text, String sourceLang, String targetLang) {
            this.text = text;
            // "auto" becomes null, and Gson omits null fields by default, so the server receives
            // no sourceLanguage key at all rather than "auto".
            this.sourceLang = Objects.equals(sourceLang, "auto") ? null : sourceLang;
            this.targetLang = targetLang;
        }
    }

    private static class TranslationResponse {
        @SerializedName("translatedText")
        String translatedText;

        @SerializedName("detectedLanguage")
        String detectedLanguage;
    }

    private static class BatchTranslationRequest {
        @SerializedName("text")
        String text;

        @SerializedName("sourceLanguage")
        String sourceLang;

        @SerializedName("targetLanguages")
        List<String> targetLanguages;

        BatchTranslationRequest(String text, String sourceLang, List<String> targetLanguages) {
            this.text = text;
            // "auto" is handled the same way as in TranslationRequest.
            this.sourceLang = Objects.equals(sourceLang, "auto") ? null : sourceLang;
            this.targetLanguages = targetLanguages;
        }
    }

    /**
     * translations maps each target language code to its translated text.
     */
    private static class BatchTranslationResponse {
        @SerializedName("detectedLanguage")
        String detectedLanguage;

        @SerializedName("translations")
        Map<String, String> translations;
    }

}
