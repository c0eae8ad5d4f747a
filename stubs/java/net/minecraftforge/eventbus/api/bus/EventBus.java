// Stand-in for Forge EventBus 7's bus of one event type; a Predicate listener returning true cancels the event.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class EventBus<E> {
    private final List<Predicate<E>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<E> listener) {
        listeners.add(e -> {
            listener.accept(e);
            return false;
        });
    }

    public void addListener(Predicate<E> listener) {
        listeners.add(listener);
    }

    /** Returns true when a listener cancelled the event. */
    public boolean post(E event) {
        for (Predicate<E> listener : listeners) {
            if (listener.test(event)) return true;
        }
        return false;
    }
}
