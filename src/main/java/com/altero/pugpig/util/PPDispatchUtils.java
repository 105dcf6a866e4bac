package com.altero.pugpig.util;

import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PPDispatchUtils {
    /**
     * Holds the latest call for each target and method name. Pair compares its members with
     * equals, so equal targets share a slot.
     */
    private static final HashMap<Pair<Object, String>, Runnable> pending = new HashMap<>();

    /**
     * Calls the target's method by name on the main thread after the delay; a newer call for the
     * same target and method replaces one still pending.
     */
    public static void performNewSelectorAfterDelay(Object target, String methodName, Object arg, float delaySec) {
        Pair<Object, String> key = new Pair<>(target, methodName);
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    // A call that a newer one replaced finds another runnable under its key, and
                    // does nothing when its delay ends.
                    if (pending.get(key) != this) {
                        return;
                    }
                    pending.remove(key);
                }
                // The call is made outside the lock, so the method may schedule its own next call.
                invoke(target, methodName, arg);
            }
        };
        synchronized (pending) {
            pending.put(key, call);
        }
        // The delay is truncated to whole milliseconds: 0.25 s gives 250.
        Dispatch.mainQueue().postDelayed(call, (long) (delaySec * 1000));
    }

    /**
     * Calls a method of the target or its superclasses by name, whatever its visibility; with an
     * argument, the one-parameter method of that name.
     */
    public static void invoke(Object target, String methodName, Object arg) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // The first method with this name and parameter count wins, searching the class
                // before its superclasses. Argument types are not checked.
                if (method.getName().equals(methodName) && method.getParameterTypes().length == (arg == null ? 0 : 1)) {
                    method.setAccessible(true);
                    try {
                        if (arg == null) {
                            method.invoke(target);
                        } else {
                            method.invoke(target, arg);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // The method's own exception is rethrown unchecked, with that exception as
                        // the cause.
                        throw new RuntimeException(e.getCause());
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " on " + target.getClass().getName());
    }
}
