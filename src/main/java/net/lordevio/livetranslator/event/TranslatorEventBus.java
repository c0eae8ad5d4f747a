/*
 * Keeps a process-wide static list of listeners and hands each posted event to every one of them,
 * in registration order, on the posting thread. The copy-on-write list lets listeners be added or
 * removed during a post, because each loop walks a snapshot.
 */
package net.lordevio.livetranslator.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TranslatorEventBus {

    private static final List<TranslatorEventListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(TranslatorEventListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per event.
        LISTENERS.add(listener);
    }

    public static void unregister(TranslatorEventListener listener) {
        LISTENERS.remove(listener);
    }

    public static void post(TranslatorEvent event) {
        for (TranslatorEventListener listener : LISTENERS) {
            try {
                listener.onTranslatorEvent(event);
            } catch (Exception e) {
                // Never allow listener errors to break the core system
                e.printStackTrace();
            }
        }
    }
}
