/*
 * Checks that adding and removing a favourite through CacheManager each post one
 * FavoritesChangedEvent on the EventBus, counted by the test's own subscriber.
 */
package com.dorranix.gfree.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorranix.gfree.events.FavoritesChangedEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * JUnit makes a new instance for each test method, so the count starts at 0.
     */
    private int events;

    @Subscribe
    public void onFavoritesChanged(FavoritesChangedEvent event) {
        events++;
    }

    @Test
    public void favouriteChangePostsEvent() {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        EventBus.register(this);
        try {
            cache.addFavorite("eat", 1001);
            assertTrue(cache.isFavorite("eat", 1001));
            assertEquals(1, events);

            cache.removeFavorite("eat", 1001);
            assertFalse(cache.isFavorite("eat", 1001));
            assertEquals(2, events);
        } finally {
            // Unregistering in finally keeps this instance off the bus even when an assertion
            // fails, so later tests receive no stray events.
            EventBus.unregister(this);
        }
    }
}
