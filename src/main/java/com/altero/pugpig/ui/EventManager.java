package com.altero.pugpig.ui;

import com.altero.pugpig.util.PPDispatchUtils;

import java.util.ArrayList;

/**
 * A control's targets and action names per event mask; sending an event calls the action of each
 * target registered for it by name, with the sender.
 */
public class EventManager {
    private static class Action {
        final Object target;
        final String action;
        int events;

        Action(Object target, String action, int events) {
            this.target = target;
            this.action = action;
            this.events = events;
        }
    }

    /**
     * Kept in registration order, which is also the send order. The same target and action may be
     * registered more than once.
     */
    private final ArrayList<Action> actions = new ArrayList<>();

    /**
     * The owner is the control; the sender of each event is passed on as it is sent.
     */
    public EventManager(Object owner) {
    }

    public void addActionForControlEvents(Object target, String action, int events) {
        actions.add(new Action(target, action, events));
    }

    /**
     * Removes the events from the target's action; the action goes once it has no events left.
     */
    public void removeActionForControlEvents(Object target, String action, int event) {
        for (Action registered : actions) {
            // Target by identity, action name by equality.
            if (registered.target == target && registered.action.equals(action)) {
                // Clears only the given bits. For example, events 0b011 minus 0b001 leaves 0b010.
                registered.events &= ~event;
            }
        }
        // Done after the loop, because removing inside a for-each would throw
        // ConcurrentModificationException.
        actions.removeIf(registered -> registered.events == 0);
    }

    public void sendActionsForControlEvents(int event, Object sender) {
        // Walks a copy, so an action may add or remove registrations while the event is being
        // sent.
        for (Action registered : new ArrayList<>(actions)) {
            if ((registered.events & event) != 0) {
                PPDispatchUtils.invoke(registered.target, registered.action, sender);
            }
        }
    }
}
