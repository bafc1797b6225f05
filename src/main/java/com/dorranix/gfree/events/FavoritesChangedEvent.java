package com.dorranix.gfree.events;

/**
 * Posted on the EventBus after CacheManager's favourites changed.
 */
public class FavoritesChangedEvent {
}
