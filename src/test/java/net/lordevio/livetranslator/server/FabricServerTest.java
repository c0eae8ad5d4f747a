/*
 * Runs the shared server tests on Fabric and adds a check that the translator stops when the
 * server's JVM shuts down. That check starts a second server as its own java process with its own
 * world and port, and turns the translator on as op Alice. It then confirms the backend answers,
 * sends stop, and confirms the port no longer answers.
 */
package net.lordevio.livetranslator.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.lordevio.livetranslator.TestSupport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

class FabricServerTest extends ServerJobs {
    @BeforeAll
    static void startFabricServer() throws Exception {
        start("fabric");
    }

    @Override
    void afterStopTranslatorIsStopped() {
        // on Fabric the JVM's shutdown hook stops it: see shutdownHookStopsTheTranslator
    }

    @Test
    @Order(7)
    void shutdownHookStopsTheTranslator() throws Exception {
        Path otherWorld = Files.createTempDirectory("lt-server-fabric-hook");
        int otherPort = TestSupport.freePort();
        TestSupport.writeConfig(otherWorld, otherPort, false);
        // The server runs in a separate JVM on this test's class path, because a shutdown hook
        // runs only when a JVM exits; its stderr is discarded.
        Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main",
                "--loader", "fabric", "--world", otherWorld.toString(), "--ops", "Alice")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        OutputStream stdin = java.getOutputStream();
        stdin.write("Alice: /lts translator on\n".getBytes(StandardCharsets.UTF_8));
        stdin.flush();
        BufferedReader out = new BufferedReader(new InputStreamReader(java.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Reads stdout until the ON message and fails on any failure line; if output ends first,
        // the loop exits and the port check fails.
        while ((line = out.readLine()) != null && !line.contains("[Alice] Translator is ON")) {
            assertFalse(line.contains("Translator failed"), line);
        }
        assertTrue(TestSupport.answers(otherPort));

        stdin.write("stop\n".getBytes(StandardCharsets.UTF_8));
        stdin.flush();
        // The process must exit within 60 seconds before the port is checked.
        assertTrue(java.waitFor(60, TimeUnit.SECONDS));
        assertFalse(TestSupport.answers(otherPort));
    }
}
