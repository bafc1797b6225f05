package com.dorranix.gfree.events;

/**
 * Posted on the EventBus after LocationProvider got a new location.
 */
public class LocationChangedEvent {
}
