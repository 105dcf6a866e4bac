package com.altero.pugpig.ui;

/**
 * A view that sends named actions to targets for control events.
 */
public interface Control {
    void addActionForControlEvents(Object target, String action, int events);

    void removeActionForControlEvents(Object target, String action, int event);

    void sendActionsForControlEvents(int event);
}
