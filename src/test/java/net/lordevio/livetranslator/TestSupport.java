/*
 * Gives the host tests what they share: a config file in a game directory that points the backend
 * at a chosen local port and at the repository's stubs/models folder. It also offers a way to
 * probe that port over HTTP, and a poll with a three-minute limit through which answers, printed
 * lines and Recorder events are checked.
 */
package net.lordevio.livetranslator;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventListener;

/** Shared by the tests: a config that points the backend at this machine, free ports, waiting. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * The working directory in absolute form, used as the repository root for stubs/models.
     */
    public static final Path REPO = Path.of("").toAbsolutePath();

    public static int freePort() throws IOException {
        // Port 0 lets the system pick an unused port, and the socket closes before the number is
        // returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes gameDir/config/livetranslator/livetranslator.yaml as a server owner would. */
    public static void writeConfig(Path gameDir, int port, boolean autoStart) throws IOException {
        Path dir = gameDir.resolve("config/livetranslator");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("livetranslator.yaml"), "python:\n  executable: /usr/bin/python3\nserver:\n  port: " + port
                + "\nmodels:\n  path: " + REPO.resolve("stubs/models") + "\ntranslator:\n  autoStart: " + autoStart + "\n");
    }

    public static boolean answers(int port) {
        try {
            // Only a 200 from GET /status counts; refused connections, one-second connect timeouts
            // and other IO errors give false.
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/status").openConnection();
            conn.setConnectTimeout(1000);
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the translation servers this JVM started, and waits until they are gone. */
    public static void killServerProcesses() {
        // Forcibly kills every descendant process of this JVM and waits for each to exit before
        // the next.
        ProcessHandle.current().descendants().forEach(p -> {
            p.destroyForcibly();
            p.onExit().join();
        });
    }

    public static void await(BooleanSupplier condition, String what) {
        // Polls every 100 ms, and fail throws once 180 seconds have passed.
        long end = System.currentTimeMillis() + 180_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Records the TranslatorEvents posted on the bus. */
    public static final class Recorder implements TranslatorEventListener {
        public final List<TranslatorEvent> events = new CopyOnWriteArrayList<>();

        @Override
        public void onTranslatorEvent(TranslatorEvent event) {
            events.add(event);
        }

        public List<TranslatorEvent.Type> types() {
            return events.stream().map(TranslatorEvent::getType).toList();
        }

        public TranslatorEvent await(TranslatorEvent.Type type) {
            TestSupport.await(() -> types().contains(type), type.toString());
            // Returns the earliest recorded event of that type, not the newest.
            return events.stream().filter(e -> e.getType() == type).findFirst().orElseThrow();
        }
    }
}
