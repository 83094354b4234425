package com.torvavia.rimskin.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static bus keyed by the exact event class. Safe to post from the import worker and folder
 * watcher threads; listeners run on the posting thread.
 */
public final class EventBus {

    private static final Map<Class<?>, List<EventListener<?>>> LISTENERS =
            new ConcurrentHashMap<>();

    private EventBus() {}

    public static <T extends Event> void subscribe(
            Class<T> type,
            EventListener<T> listener
    ) {
        LISTENERS.computeIfAbsent(
                type,
                key -> new CopyOnWriteArrayList<>()
        ).add(listener);
    }

    @SuppressWarnings("unchecked")
    public static void post(Event event) {
        for (EventListener<?> listener : LISTENERS.getOrDefault(event.getClass(), List.of())) {
            ((EventListener<Event>) listener).handle(event);
        }
    }
}
