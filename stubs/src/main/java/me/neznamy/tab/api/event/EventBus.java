// Stand-in for TAB's API: hands each fired event to the handlers registered for its type.
package me.neznamy.tab.api.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    private final List<Map.Entry<Class<?>, EventHandler<?>>> handlers = new CopyOnWriteArrayList<>();

    public <E> void register(Class<E> type, EventHandler<E> handler) {
        handlers.add(Map.entry(type, handler));
    }

    @SuppressWarnings("unchecked")
    public void fire(Object event) {
        for (Map.Entry<Class<?>, EventHandler<?>> entry : handlers) {
            if (entry.getKey().isInstance(event)) {
                ((EventHandler<Object>) entry.getValue()).handle(event);
            }
        }
    }
}
