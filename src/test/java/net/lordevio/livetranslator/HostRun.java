/*
 * Runs a host on its own thread in this JVM, feeding it lines through a pipe and keeping each
 * newline-ended line it prints. Tests call send and then expect, which moves a shared cursor so
 * each awaited text must appear after the last match. printed and awaitPrinted search all kept
 * lines instead.
 */
package net.lordevio.livetranslator;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs a stand-in game host (client or dedicated server) in this JVM: lines go to its stdin, its printed lines are kept. */
public final class HostRun implements AutoCloseable {
    public interface Host {
        void run(String[] args, InputStream in, PrintStream out) throws Exception;
    }

    private final PipedOutputStream stdin = new PipedOutputStream();
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Thread thread;
    /**
     * This is the first line that expect may still match, and each match moves it past that line.
     */
    private int cursor;

    public HostRun(Host host, String... args) throws IOException {
        // The pipe has a 64 KiB buffer, and send blocks while that buffer is full and unread.
        PipedInputStream in = new PipedInputStream(stdin, 1 << 16);
        PrintStream out = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                // Bytes gather until a newline so that a multi-byte UTF-8 character decodes whole;
                // text after the last newline is never kept.
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = line.toString(StandardCharsets.UTF_8);
                line.reset();
                lines.add(text);
                System.out.println("host> " + text);
            }
        }, true, StandardCharsets.UTF_8);
        thread = new Thread(() -> {
            try {
                host.run(args, in, out);
            } catch (Exception e) {
                // A failing host only prints its stack trace, so its thread ends and expect calls
                // waiting for new text time out.
                e.printStackTrace();
            }
        }, "host");
        thread.start();
    }

    public HostRun send(String line) {
        try {
            stdin.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            stdin.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Waits for the next printed line, after the last one found, that contains each text in turn. */
    public HostRun expect(String... texts) {
        for (String text : texts) {
            // Each text gets its own 120-second deadline and is polled every 50 ms.
            long end = System.currentTimeMillis() + 120_000;
            while (true) {
                int found = -1;
                for (int i = cursor; i < lines.size() && found < 0; i++) {
                    if (lines.get(i).contains(text)) found = i;
                }
                if (found >= 0) {
                    cursor = found + 1;
                    break;
                }
                if (System.currentTimeMillis() > end) fail("Host never printed \"" + text + "\" after line " + cursor + ": " + lines);
                sleep();
            }
        }
        return this;
    }

    /** Sends a line and waits for the texts it should print. */
    public HostRun run(String line, String... texts) {
        return send(line).expect(texts);
    }

    /** Waits until some printed line, in any order, contains the text. */
    public void awaitPrinted(String text) {
        TestSupport.await(() -> printed(text), text);
    }

    public boolean printed(String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    @Override
    public void close() throws InterruptedException, IOException {
        // Closing the pipe gives the host end of input, and the join gives up after 30 seconds
        // without failing.
        stdin.close();
        thread.join(30_000);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
