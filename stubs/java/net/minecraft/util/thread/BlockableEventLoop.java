// Stand-in for Minecraft 26.1's BlockableEventLoop: runs tasks one after another on the game's one thread.
// The stand-in hosts also print their output lines through it.
package net.minecraft.util.thread;

import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BlockableEventLoop {
    private final ExecutorService thread;
    private final PrintStream out;

    protected BlockableEventLoop(String threadName, PrintStream out) {
        this.thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        this.out = out;
    }

    public void execute(Runnable task) {
        thread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }
}
