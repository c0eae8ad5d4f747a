/*
 * Connects the CTranslate2 backend to the Translator contract: start and stop delegate to
 * CTranslate2ServerManager, while translate and translateBatch go to CTranslate2Client, so a batch
 * uses the client's single batch request rather than the interface's loop of one call per
 * language.
 */
package net.lordevio.livetranslator.translation.ctranslate2;

import java.util.List;
import java.util.Map;

import net.lordevio.livetranslator.translation.Translator;

public class CTranslate2 implements Translator {

    @Override
    public void start() {
        CTranslate2ServerManager.startServer();
    }

    @Override
    public void stop() {
        CTranslate2ServerManager.stopServer();
    }

    @Override
    public TranslationResult translate(String text, String targetLang, String sourceLang) {
        return CTranslate2Client.translate(text, targetLang, sourceLang);
    }

    @Override
    public Map<String, TranslationResult> translateBatch(String text, List<String> targetLangs, String sourceLang) {
        return CTranslate2Client.translateBatch(text, targetLangs, sourceLang);
    }

}
