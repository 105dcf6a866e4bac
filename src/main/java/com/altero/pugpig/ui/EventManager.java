package com.altero.pugpig.ui;

// filled by: Editions and the edition actions view
public class EventManager {
    private final Object owner;

    public EventManager(Object owner) {
        this.owner = owner;
    }

    public void addActionForControlEvents(Object target, String action, int events) {
        throw new UnsupportedOperationException("filled by: Editions and the edition actions view");
    }

    public void removeActionForControlEvents(Object target, String action, int event) {
        throw new UnsupportedOperationException("filled by: Editions and the edition actions view");
    }

    public void sendActionsForControlEvents(int event, Object sender) {
        throw new UnsupportedOperationException("filled by: Editions and the edition actions view");
    }
}
