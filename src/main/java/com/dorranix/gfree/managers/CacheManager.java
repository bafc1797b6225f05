/*
 * Keeps favourite node ids as string sets in the session preferences, one key per type
 * ("favorites_" plus the type). Each mutator reads a copy, changes it, writes it back with apply
 * and then posts the change event, so subscribers can query isFavorite again.
 */
package com.dorranix.gfree.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorranix.gfree.events.FavoritesChangedEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's favourite node ids per type (eat, travel, stores), kept with the session.
 * Every change posts a FavoritesChangedEvent.
 */
public class CacheManager {

    private final SharedPreferences preferences;

    private CacheManager(Context context) {
        preferences = SessionManager.preferences(context);
    }

    public static CacheManager getInstance(Context context) {
        // Returns a new object on each call; no state is held beyond the shared preferences, so
        // instances are interchangeable.
        return new CacheManager(context);
    }

    public boolean isFavorite(String type, Integer nid) {
        // A null type or nid simply answers false.
        return type != null && nid != null && ids(type).contains(nid.toString());
    }

    public void addFavorite(String type, Integer nid) {
        Set<String> ids = ids(type);
        ids.add(String.valueOf(nid));
        save(type, ids);
    }

    public void removeFavorite(String type, Integer nid) {
        Set<String> ids = ids(type);
        ids.remove(String.valueOf(nid));
        save(type, ids);
    }

    public void setFavorites(String type, List<Integer> nids) {
        // Replaces the whole set for the type; duplicate nids collapse and an empty list clears
        // it.
        Set<String> ids = new HashSet<>();
        for (Integer nid : nids) {
            ids.add(String.valueOf(nid));
        }
        save(type, ids);
    }

    private Set<String> ids(String type) {
        // A copy, so changes never touch the set the preferences handed out and are stored only
        // through save.
        return new HashSet<>(preferences.getStringSet("favorites_" + type, Collections.<String>emptySet()));
    }

    private void save(String type, Set<String> ids) {
        preferences.edit().putStringSet("favorites_" + type, ids).apply();
        EventBus.post(new FavoritesChangedEvent());
    }
}
