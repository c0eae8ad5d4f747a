/*
 * Runs the shared server tests on Forge, where stopping the server must by itself set the
 * translator state to OFF and leave the backend port silent.
 */
package net.lordevio.livetranslator.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.lordevio.livetranslator.TestSupport;
import net.lordevio.livetranslator.settings.TranslationSettings;
import org.junit.jupiter.api.BeforeAll;

class ForgeServerTest extends ServerJobs {
    @BeforeAll
    static void startForgeServer() throws Exception {
        start("forge");
    }

    @Override
    void afterStopTranslatorIsStopped() {
        assertEquals(TranslationSettings.TranslatorState.OFF, TranslationSettings.getTranslatorState());
        assertFalse(TestSupport.answers(port));
    }
}
