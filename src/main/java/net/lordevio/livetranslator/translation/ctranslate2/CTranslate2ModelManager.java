/*
 * Makes sure the model files exist under the data root and downloads them if not.
 * ensureModelAvailable returns at once when the model directory holds every listed file. Otherwise
 * it sums the remote sizes, downloads each file in order through downloadFile, and posts progress,
 * completion or error events. downloadFile carries a running byte total across files, so
 * percentages cover the whole model rather than each file.
 */
package net.lordevio.livetranslator.translation.ctranslate2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.config.RuntimeConfigResolver;
import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventBus;

public class CTranslate2ModelManager {

    private static final String DEFAULT_MODEL_BASE_URL = "https://models.example/m2m100_418M_ct2_int8/resolve/main";
    public static final String MODEL_NAME = "m2m100_418M_ct2_int8";
    private static final String[] MODEL_FILES = {
            "config.json",
            "model.bin",
            "shared_vocabulary.json"
    };

    /**
     * Resolves to <data root>/ctranslate2/models, where the data root comes from the runtime
     * configuration.
     */
    public static Path getModelsRoot() {
        Path root = RuntimeConfigResolver.dataRoot(Services.runtimeConfig());
        return root.resolve("ctranslate2").resolve("models");
    }

    public static Path getDefaultModelDir() {
        return getModelsRoot().resolve(MODEL_NAME);
    }

    public static void ensureModelAvailable() throws IOException {
        Path modelDir = getDefaultModelDir();

        try {
            // Every file must be a regular file; if any one is missing, all files are downloaded
            // again, overwriting those already present.
            if (Files.exists(modelDir) && Files.isDirectory(modelDir)
                    && Arrays.stream(MODEL_FILES).allMatch(file -> Files.isRegularFile(modelDir.resolve(file)))) {
                return;
            }

            Files.createDirectories(modelDir);

            // Indicate download started
            TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.MODEL_DOWNLOAD_PROGRESS, 0));

            // Pre-calc total sizes for progress
            long totalSize = 0;
            for (String file : MODEL_FILES) {
                HttpURLConnection conn = (HttpURLConnection) new URL(DEFAULT_MODEL_BASE_URL + "/" + file).openConnection();
                // An unknown length comes back as -1 and is clamped to 0; if every length is
                // unknown, totalSize stays 0 and no percentage events follow.
                totalSize += Math.max(conn.getContentLengthLong(), 0);
                conn.disconnect();
            }

            long totalDownloaded = 0;
            for (String file : MODEL_FILES) {
                String fileUrl = DEFAULT_MODEL_BASE_URL + "/" + file;
                Path filePath = modelDir.resolve(file);
                totalDownloaded = downloadFile(fileUrl, filePath, totalSize, totalDownloaded);
            }

            // Fire event: download complete
            TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.MODEL_DOWNLOAD_COMPLETE));

        } catch (Exception e) {
            // Any failure, an IOException included, is posted as an ERROR event and rethrown
            // wrapped in a new IOException.
            TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.ERROR, e));
            throw new IOException(e);
        }
    }

    private static long downloadFile(String urlStr, Path outputPath, long totalSize, long totalDownloadedSoFar) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(30_000);
        conn.setRequestProperty("User-Agent", "MinecraftLiveTranslator/1.0");

        long fileDownloaded = 0;
        // Reset to -1 in every call, so the first multiple of five reached in a file may repeat
        // the last percentage posted for the previous file.
        int lastPercent = -1;
        // Written beside the file and moved in place once complete, so an interrupted download is not taken as the model
        Path partPath = outputPath.resolveSibling(outputPath.getFileName() + ".part");

        try (InputStream in = conn.getInputStream();
             OutputStream out = Files.newOutputStream(partPath, StandardOpenOption.CREATE,
                     StandardOpenOption.TRUNCATE_EXISTING)) {

            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                fileDownloaded += len;

                if (totalSize > 0) {
                    long totalNow = totalDownloadedSoFar + fileDownloaded;
                    // Integer division rounds down, e.g. 253 of 1000 bytes gives 25; because the
                    // check runs only after each chunk of up to 8192 bytes, a multiple of five
                    // that one chunk jumps past is never posted.
                    int percent = (int) ((totalNow * 100) / totalSize);

                    // Only fire update if %5 changed
                    if (percent != lastPercent && percent % 5 == 0 && percent > 0) {
                        lastPercent = percent;
                        TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.MODEL_DOWNLOAD_PROGRESS, percent));
                    }
                }
            }
        }
        // Reached only after the streams close without error; on failure the .part file stays
        // behind and the next attempt truncates it.
        Files.move(partPath, outputPath, StandardCopyOption.REPLACE_EXISTING);

        // Returned so the caller can pass the running total into the next file's download.
        return totalDownloadedSoFar + fileDownloaded;
    }
}
