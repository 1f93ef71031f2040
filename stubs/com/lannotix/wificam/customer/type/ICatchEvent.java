package com.lannotix.wificam.customer.type;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): an event the camera sends to the
 * listeners registered for its id.
 */
public class ICatchEvent {
    private final int eventId;

    public ICatchEvent(int eventId) {
        this.eventId = eventId;
    }
}
