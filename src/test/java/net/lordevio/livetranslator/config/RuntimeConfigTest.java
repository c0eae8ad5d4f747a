/*
 * Checks how RuntimeConfigBootstrap.init turns a config folder into a RuntimeConfig. It writes and
 * loads defaults when no file exists, reads each field from an edited file, refuses out-of-range
 * ports, and warns on stderr about a relative models path or a missing Python while still loading.
 * Each test gets its own temporary directory.
 */
package net.lordevio.livetranslator.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.lordevio.livetranslator.utility.ModDataFolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeConfigTest {

    @TempDir
    Path dir;

    /**
     * Returns the folder rather than the file, because init takes the folder that holds
     * livetranslator.yaml.
     */
    private Path write(String yaml) throws Exception {
        Files.writeString(dir.resolve("livetranslator.yaml"), yaml);
        return dir;
    }

    @Test
    void firstStartCreatesAndLoadsTheDefaultConfig() {
        // The folder does not exist yet, and init creates it along with the default file.
        RuntimeConfig cfg = RuntimeConfigBootstrap.init(dir.resolve("livetranslator"));

        assertTrue(Files.exists(dir.resolve("livetranslator/livetranslator.yaml")));
        assertEquals(5005, cfg.server.port);
        assertFalse(cfg.translator.autoStart);
        assertEquals("", cfg.python.executable);
        assertEquals("", cfg.models.path);
    }

    @Test
    void editedConfigIsLoadedAsWritten() throws Exception {
        RuntimeConfig cfg = RuntimeConfigBootstrap.init(write(
                "python:\n  executable: /usr/bin/python3\nserver:\n  port: 6123\nmodels:\n  path: /opt/models\ntranslator:\n  autoStart: true\n"));

        assertEquals(6123, cfg.server.port);
        assertEquals("/opt/models", cfg.models.path);
        assertEquals("/usr/bin/python3", cfg.python.executable);
        assertTrue(cfg.translator.autoStart);
    }

    @Test
    void portOutsideTheAllowedRangeStopsTheStart() throws Exception {
        // Both 80 and 65536 are refused, one below the allowed range and one above the largest TCP
        // port, 65535; the error message names the bad value.
        write("server:\n  port: 80\n");
        RuntimeConfigException e = assertThrows(RuntimeConfigException.class, () -> RuntimeConfigBootstrap.init(dir));
        assertTrue(e.getMessage().contains("80"), e.getMessage());

        write("server:\n  port: 65536\n");
        assertThrows(RuntimeConfigException.class, () -> RuntimeConfigBootstrap.init(dir));
    }

    @Test
    void relativeModelsPathAndMissingPythonWarnButLoad() throws Exception {
        write("python:\n  executable: /no/such/python\nmodels:\n  path: my-models\n");
        // stderr goes to a buffer so the warnings can be read, and it is restored in finally for
        // later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        RuntimeConfig cfg;
        try {
            cfg = RuntimeConfigBootstrap.init(dir);
        } finally {
            System.setErr(err);
        }

        assertTrue(log.toString().contains("python.executable does not exist: /no/such/python"), log.toString());
        assertTrue(log.toString().contains("models.path is relative"), log.toString());
        // A relative models path resolves against the mod data folder, here dir/livetranslator,
        // which setup sets before modelsDir is called.
        ModDataFolder.setup(dir, "livetranslator");
        assertEquals(dir.resolve("livetranslator").resolve("my-models"), RuntimeConfigResolver.modelsDir(cfg));
    }
}
