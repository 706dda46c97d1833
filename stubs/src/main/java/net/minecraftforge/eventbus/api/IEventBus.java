// Stand-in for Forge's event bus: listeners get the posted events of the type they take.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    /**
     * The event type of a lambda listener is not known until it is called: a listener for another type fails
     * its cast in the lambda's own (hidden) accept frame, so the failure's top frame is this bus; only that
     * failure is passed over.
     */
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(event -> {
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
                if (top == null || !top.getClassName().equals(IEventBus.class.getName())) throw e;
            }
        });
    }

    /** Registers every static SubscribeEvent method of the class, as Forge does for an EventBusSubscriber. */
    public void register(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?> eventType = method.getParameterTypes()[0];
            method.setAccessible(true);
            listeners.add(event -> {
                if (!eventType.isInstance(event)) return;
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    public boolean post(Event event) {
        for (Consumer<Event> listener : List.copyOf(listeners)) listener.accept(event);
        return false;
    }

    public int listenerCount() { return listeners.size(); }
}
