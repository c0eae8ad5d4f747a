/*
 * Holds two process-wide objects, the chat sink and the runtime config, behind static accessors.
 * Each accessor throws IllegalStateException until its setter has run, so init and
 * setRuntimeConfig must be called before any chat output or config read.
 */
package net.lordevio.livetranslator;

import java.util.Objects;

import net.lordevio.livetranslator.chat.ChatSink;
import net.lordevio.livetranslator.config.RuntimeConfig;

public final class Services {
    private Services() {}

    private static ChatSink chat;
    private static RuntimeConfig RUNTIME_CONFIG;

    public static void init(ChatSink chatSink) {
        chat = Objects.requireNonNull(chatSink);
    }

    /**
     * Only the chat sink is checked, so a true result does not mean runtimeConfig() will succeed.
     */
    public static boolean isInitialized() {
        return chat != null;
    }

    public static ChatSink chat() {
        if (chat == null) throw new IllegalStateException("Services not initialized");
        return chat;
    }

    public static void setRuntimeConfig(RuntimeConfig cfg) {
    if (cfg == null) throw new IllegalArgumentException("RuntimeConfig cannot be null");
        RUNTIME_CONFIG = cfg;
    }

    public static RuntimeConfig runtimeConfig() {
        if (RUNTIME_CONFIG == null) throw new IllegalStateException("RuntimeConfig not initialized yet");
        return RUNTIME_CONFIG;
    }
}
