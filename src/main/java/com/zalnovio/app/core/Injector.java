package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the instance bound to a type. The app binds its instances at its start.
 */
public class Injector {

    private static final Injector mInstance = new Injector();

    private final Map<Class<?>, Object> mBindings = new HashMap<Class<?>, Object>();

    private Injector() {
    }

    public static Injector getInstance() {
        return mInstance;
    }

    public synchronized <T> void bind(Class<T> type, T instance) {
        // A second bind for the same type replaces the first.
        mBindings.put(type, instance);
    }

    public synchronized <T> T inject(Class<T> type) {
        // null when nothing is bound; only the exact class key matches, not a supertype.
        return type.cast(mBindings.get(type));
    }
}
