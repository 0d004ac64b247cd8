// Stand-in host: an event bus (Forge's is not served here).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Delivers each posted event to the listeners of its type, in the order they were added. */
public final class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();
    private final List<Runnable> registrations = new ArrayList<>();

    /**
     * The event type of a lambda is erased, so every event is offered to it; a listener for another
     * type fails its own cast at once, before any of its code runs, and that failure is skipped.
     */
    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        @SuppressWarnings("unchecked")
        Consumer<Event> raw = (Consumer<Event>) consumer;
        listeners.add(event -> offer(raw, event));
    }

    private static void offer(Consumer<Event> listener, Event event) {
        try {
            listener.accept(event);
        } catch (ClassCastException exception) {
            StackTraceElement[] trace = exception.getStackTrace();
            boolean atEntry = trace.length == 0 || trace[0].getClassName().equals(EventBus.class.getName())
                    || trace[0].getClassName().contains("$$Lambda");
            if (!atEntry) {
                throw exception;
            }
        }
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // The priority in @SubscribeEvent is ignored here, so listeners run in the order
            // added, while Forge runs higher priorities first.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics
                    || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<?> eventType = method.getParameterTypes()[0];
            method.setAccessible(true);
            listeners.add(event -> {
                if (eventType.isInstance(event)) {
                    invoke(method, statics ? null : target, event);
                }
            });
        }
    }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public boolean post(Event event) {
        for (Consumer<Event> listener : List.copyOf(listeners)) {
            listener.accept(event);
        }
        // This always returns false, while Forge's post returns true for a cancelled event.
        return false;
    }

    /** A DeferredRegister registered on this bus: it creates its entries when registration fires. */
    public void onRegistration(Runnable registration) {
        registrations.add(registration);
    }

    void fireRegistration() {
        registrations.forEach(Runnable::run);
    }
}
