/*
 * Holds one translator lifecycle step as final fields: a type, an optional download percentage and
 * an optional cause. A progress of -1 means no progress and a null throwable means no error. The
 * shorter constructors fill in those defaults.
 */
package net.lordevio.livetranslator.event;

public class TranslatorEvent {

    public enum Type {
        TRANSLATOR_START,
        TRANSLATOR_READY,
        DEPENDENCY_CHECK_START,
        ENV_SETUP_START,
        DEPENDENCIES_INSTALL_START,
        MODEL_DOWNLOAD_PROGRESS,
        MODEL_DOWNLOAD_COMPLETE,
        SERVER_STARTING,
        SERVER_ADOPTED,
        STOPPED,
        ERROR
    }

    private final Type type;
    private final int progress;

    private final Throwable throwable;

    public TranslatorEvent(Type type) {
        this(type, -1, null);
    }

    public TranslatorEvent(Type type, int progress) {
        this(type, progress, null);
    }

    public TranslatorEvent(Type type, Throwable throwable) {
        this(type, -1, throwable);
    }

    public TranslatorEvent(Type type, int progress, Throwable throwable) {
        this.type = type;
        this.progress = progress;
        this.throwable = throwable;
    }

    public Type getType() {
        return type;
    }

    /**
     * Widens the stored int, so a progress of 42 comes back as 42.0, and string concatenation then
     * shows "42.0".
     */
    public double getProgress() {
        return progress;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Zero counts as progress; only a negative value, such as the -1 default, counts as absent.
     */
    public boolean hasProgress() {
        return progress >= 0;
    }

    public boolean hasError() {
        return throwable != null;
    }

    /**
     * With no cause this returns an empty string; otherwise it returns the cause's message, or the
     * cause's toString when that message is null.
     */
    public String getMessage() {
        if (throwable == null) {
            return "";
        }
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }
}
