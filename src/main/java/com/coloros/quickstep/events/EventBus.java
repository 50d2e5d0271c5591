package com.coloros.quickstep.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers events to the objects registered on it. A subscriber takes an event in a public method
 * named onBusEvent whose one parameter is that event's class (or a superclass of it). Events are
 * delivered on the main thread, in the order they were registered.
 */
public class EventBus {
    private static final String METHOD_NAME = "onBusEvent";
    private static final EventBus sDefault = new EventBus();

    /** The base of every event sent on the bus. */
    public static class Event {
    }

    /** An event sent while an animation runs. */
    public static class AnimatedEvent extends Event {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<WeakReference<Object>> mSubscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        for (WeakReference<Object> ref : mSubscribers) {
            if (ref.get() == subscriber) {
                return;
            }
        }
        mSubscribers.add(new WeakReference<>(subscriber));
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.removeIf(ref -> ref.get() == null || ref.get() == subscriber);
    }

    /** Delivers at once on the main thread; from another thread it is posted to the main thread. */
    public void post(Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Event event) {
        List<Object> targets = new ArrayList<>();
        synchronized (this) {
            for (WeakReference<Object> ref : mSubscribers) {
                Object o = ref.get();
                if (o != null) {
                    targets.add(o);
                }
            }
        }
        for (Object target : targets) {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(METHOD_NAME) && m.getParameterCount() == 1
                        && Modifier.isPublic(m.getModifiers())
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }
}
