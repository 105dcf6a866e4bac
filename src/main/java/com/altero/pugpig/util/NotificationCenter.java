/*
 * Keeps a static registry of observers; postNotification calls each matching one by method name
 * through PPDispatchUtils.invoke, with no argument.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;

/**
 * Observers by notification name; posting calls each observer's method by name, private ones too.
 */
public class NotificationCenter {

    private static class Observer {
        final Object observer;
        final String selector;
        final String name;
        final Object object;

        Observer(Object observer, String selector, String name, Object object) {
            this.observer = observer;
            this.selector = selector;
            this.name = name;
            this.object = object;
        }
    }

    /**
     * Shared by all callers and guarded by the class lock; entries stay until removeObserver
     * matches them.
     */
    private static final ArrayList<Observer> observers = new ArrayList<>();

    public static synchronized void addObserver(Object observer, String selector, String name, Object object) {
        observers.add(new Observer(observer, selector, name, object));
    }

    public static synchronized void removeObserver(Object observer, String name, Object object) {
        // A null name or object matches any; observers and objects compare by identity, so an
        // equal but distinct object is not removed.
        observers.removeIf(o -> o.observer == observer && (name == null || name.equals(o.name)) && (object == null || object == o.object));
    }

    public static void postNotification(String name, Object object) {
        // Matches are collected under the lock and called outside it, so an observer may add or
        // remove observers while handling a post.
        ArrayList<Observer> matching = new ArrayList<>();
        synchronized (NotificationCenter.class) {
            for (Observer o : observers) {
                if (o.name.equals(name) && (o.object == null || o.object == object)) {
                    matching.add(o);
                }
            }
        }
        for (Observer o : matching) {
            PPDispatchUtils.invoke(o.observer, o.selector, null);
        }
    }
}
