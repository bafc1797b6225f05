/*
 * Exercises the places screen of PoisActivity against the local test server, checking what reaches
 * the server as closely as what shows. open builds the activity under the server lock, waits for
 * the first rows, and stores the controller and list that the helpers and tearDown use. lastSearch
 * returns the newest search URL the server logged, which is how filter, location and paging
 * choices are asserted. addPlaces adds 55 generated places cloned from the Café Linde record, and
 * tearDown removes them and clears the "config" preferences so nothing leaks into the next test.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.handBack;
import static com.dorranix.gfree.ui.ScreenHelper.launch;
import static com.dorranix.gfree.ui.ScreenHelper.recreated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.CacheManager;
import com.dorranix.gfree.managers.LocationProvider;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.services.LocationUpdateService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.LocalServer;

/**
 * A category's places in PoisActivity: list, paging, map, search, filter and the device's location.
 */
@RunWith(RobolectricTestRunner.class)
public class PoisFragmentTest {

    /**
     * Ids are handed out round-robin to the generated places: place i gets CATEGORIES[i % 7] and
     * BRANDS[i % 3], so every id appears several times among the 55.
     */
    private static final String[] CATEGORIES = {"pc-restaurant", "pc-bakery", "pc-cafe", "pc-hotel", "pc-flat", "pc-supermarket", "pc-healthfood"};
    private static final String[] BRANDS = {"br-greenleaf", "br-purgrain", "br-dolce"};

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<PoisActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Clearing the shared location means each test starts with no known position unless it
        // sets one, and distances then stay hidden.
        LocationProvider.getInstance().setLocation(null);
    }

    @After
    public void tearDown() {
        // Every test calls open, so controller is set by the time this runs; destroying it ends
        // the screen's work before the next test.
        controller.pause().stop().destroy();
        // This drops the HOST override that the paging test writes, along with any other config
        // entries.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        synchronized (server) {
            // The removal runs under the server lock because the server reads this map from its
            // own thread. The "many-" prefix matches exactly the ids that addPlaces writes.
            server.resources.keySet().removeIf(id -> id.startsWith("many-"));
        }
    }

    private PoisFragment open(String category) throws InterruptedException {
        // The server answers once the screen shows, as it would on a device.
        synchronized (server) {
            controller = Robolectric.buildActivity(PoisActivity.class, PoisActivity.createIntent(app, "Places", category)).setup();
        }
        list = controller.get().findViewById(R.id.recycler_view);
        // A first row means the first page has arrived. The fragment in R.id.container is returned
        // for tests that need its child fragments.
        await(() -> list.getChildCount() > 0);
        return (PoisFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The decoded query of the last search the server got. */
    private static String lastSearch(LocalServer server) {
        // The request list is locked while it is walked, because the server appends to it from
        // another thread. Walking from the end finds the newest search, and null comes back when
        // no search has been made.
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (server.requests.get(i).contains("/api/otg/search/")) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }

    private TextView distanceOf(String title) {
        // Only rows currently laid out are searched, so the title must be on screen; otherwise an
        // AssertionError names the missing title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.text_view_title)).getText().toString())) {
                return row.findViewById(R.id.text_view_distance);
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private GoogleMap mapOf(PoisFragment fragment) throws InterruptedException {
        // After the toggle, the child in R.id.container becomes the map fragment, and only then
        // can its map be requested.
        await(() -> fragment.getChildFragmentManager().findFragmentById(R.id.container) instanceof PoisMapFragment);
        // The one-element array lets the callback, which may run later, hand the map out of the
        // lambda; await polls until it has.
        GoogleMap[] map = new GoogleMap[1];
        ((PoisMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.container)).getMapAsync(ready -> map[0] = ready);
        await(() -> map[0] != null);
        return map[0];
    }

    /**
     * 55 places of the category "many" (two pages), south of Zürich, with 7 categories, 3 brands
     * and votes 1 to 5 among them.
     */
    @SuppressWarnings("unchecked")
    private void addPlaces() {
        synchronized (server) {
            // Each place starts from a shallow copy of the Café Linde record. The attribute and
            // relationship maps are copied again before they are changed, so the seed record stays
            // as it was.
            Map<String, Object> seed = server.resources.get("pos-linde");
            for (int i = 0; i < 55; i++) {
                Map<String, Object> place = new LinkedHashMap<>(seed);
                Map<String, Object> attributes = new LinkedHashMap<>((Map<String, Object>) seed.get("attributes"));
                // For place i: nid is 5000 + i, latitude is 47.3 + i × 0.001 (47.300 to 47.354,
                // all at longitude 8.5) and votes are 1 + i % 5. Place 54, for example, gets nid
                // 5054, latitude 47.354, votes 5, CATEGORIES[5] and BRANDS[0].
                attributes.put("nid", 5000L + i);
                attributes.put("title", "Place " + i);
                attributes.put("field_pos_latlong", (47.3 + i * 0.001) + ",8.5");
                attributes.put("field_votes", 1.0 + i % 5);
                Map<String, Object> relationships = new LinkedHashMap<>((Map<String, Object>) seed.get("relationships"));
                // The relationship named after the "many" category points every generated place at
                // "ps-linde".
                relationships.put("field_pos_specific_many", "ps-linde");
                relationships.put("field_pos_category", List.of(CATEGORIES[i % CATEGORIES.length]));
                relationships.put("field_pos_brand_ref", List.of(BRANDS[i % BRANDS.length]));
                place.put("id", "many-" + i);
                place.put("attributes", attributes);
                place.put("relationships", relationships);
                // At 50 rows a page, the 55 places come back as a full first page and a second
                // page of five, which the paging test relies on.
                server.resources.put("many-" + i, place);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsShowDistanceRatingAndFavourite() throws Exception {
        // A mile north of Café Linde; distances show in miles under the test's en-US locale.
        LocationProvider.getInstance().setLocation(new LatLng(47.3914, 8.5417));
        // Café Linde, node 1001 of "eat", is marked as a favourite in the cache only, so its row
        // shows the icon while the next row's icon stays invisible.
        CacheManager.getInstance(app).addFavorite("eat", 1001);

        open("eat");

        View linde = list.getChildAt(0);
        assertEquals("Café Linde", ((TextView) linde.findViewById(R.id.text_view_title)).getText().toString());
        // From 47.3914 to 47.3769 is 0.0145 degrees of latitude at the same longitude, about 1.61
        // km, which rounds to 1.0 mi.
        assertEquals("1.0 mi", ((TextView) linde.findViewById(R.id.text_view_distance)).getText().toString());
        Map<String, Object> attributes = (Map<String, Object>) server.resources.get("pos-linde").get("attributes");
        // The rating bar shows the record's field_votes value unchanged, within 0.01.
        assertEquals(((Number) attributes.get("field_votes")).floatValue(), ((RatingBar) linde.findViewById(R.id.rating_bar)).getRating(), 0.01);
        assertEquals(View.VISIBLE, linde.findViewById(R.id.image_view_favorite).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.image_view_favorite).getVisibility());
    }

    @Test
    public void failedNextPageShowsNoticeAndRetryStartsOver() throws Exception {
        addPlaces();
        open("many");
        // Only the first page of 50 is loaded until the list is scrolled.
        assertEquals(50, list.getAdapter().getItemCount());

        // The next page can't be fetched: the host is unreachable.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("HOST", "http://localhost:1/").commit();
        TestBackend.start();
        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        ViewFlipper flipper = controller.get().findViewById(R.id.view_flipper);
        // The flipper child is compared with the ordinal of NOTIFICATION, so the enum order must
        // match the order of the flipper's children.
        await(() -> flipper.getDisplayedChild() == PoisListFragment.ListViewState.NOTIFICATION.ordinal());
        assertEquals(app.getString(R.string.error_network_connection_title), ((TextView) flipper.findViewById(R.id.text_view_name)).getText().toString());

        // Clearing the preferences drops the unreachable host, so the default host is used again
        // for the retry.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        TestBackend.start();
        flipper.findViewById(R.id.button_action).performClick();
        // Retry starts over: the count returns to 50 instead of growing to 55, and the last search
        // asks for page 0.
        await(() -> list.getAdapter().getItemCount() == 50);
        // The query is passed as the failure message, so a mismatch shows what was actually sent.
        assertTrue(lastSearch(server), lastSearch(server).contains("page=0"));

        list.scrollBy(0, 100000);
        // Only now does paging continue with page 1, bringing the total to 55.
        await(() -> list.getAdapter().getItemCount() == 55);
        assertTrue(lastSearch(server).contains("page=1"));
    }

    @Test
    public void clusterClickZoomsInAndMarkerClickOpensThePlace() throws Exception {
        PoisFragment fragment = open("eat");
        controller.get().findViewById(R.id.button_toggle_view).performClick();
        GoogleMap map = mapOf(fragment);
        // The "eat" category holds three places, each shown as its own marker at the starting
        // camera.
        assertEquals(3, map.markers.size());

        // Zoomed out as far as Bern, the three places are one cluster.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(46.9, 7.4)).include(new LatLng(47.4, 8.6)).build(), 0));
        // A cluster marker has no title, which is how it is told apart from a single place.
        assertEquals(1, map.markers.size());
        assertNull(map.markers.get(0).getTitle());
        float zoom = map.getCameraPosition().zoom;

        // Clicking the cluster must raise the zoom above the value read before, and at the new
        // zoom the three places are separate markers again.
        map.performMarkerClick(map.markers.get(0));
        assertTrue(map.getCameraPosition().zoom > zoom);
        assertEquals(3, map.markers.size());

        // Only the marker titled Café Linde is clicked; that click must start PoiDetailsActivity
        // with the place as the "POI" extra.
        for (Marker marker : map.markers) {
            if ("Café Linde".equals(marker.getTitle())) {
                map.performMarkerClick(marker);
            }
        }
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PoiDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Café Linde", ((Poi) details.getSerializableExtra("POI")).getTitle());
    }

    @Test
    public void resultsThatComeBeforeTheMapIsReadyShow() throws Exception {
        addPlaces();
        PoisFragment fragment = open("many");
        controller.get().findViewById(R.id.toolbar).performClick();
        // The toolbar click starts SearchActivity for a result, and its intent is kept so the
        // reply can be matched to that request.
        Intent search = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // A search for "Place 54" comes back, then the map is chosen before the server answers; the
        // answer waits behind the map's start, queued on the main looper.
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int queued;
        synchronized (server) {
            shadowOf(controller.get()).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("SEARCH_TERM", "Place 54"));
            controller.get().findViewById(R.id.button_toggle_view).performClick();
            // The queue size is read while the server is still locked, so no reply can have been
            // posted yet.
            queued = queue.internalGetSize();
        }
        // After the lock is released, the loop sleeps 10 ms at a time, at most 3000 times (about
        // 30 seconds), until the queue grows, meaning the reply is now queued behind the map's
        // start.
        for (int i = 0; i < 3000 && queue.internalGetSize() == queued; i++) {
            Thread.sleep(10);
        }
        GoogleMap map = mapOf(fragment);

        // Only the searched place may appear, as one marker titled "Place 54", even though its
        // results came before the map existed.
        assertEquals(1, map.markers.size());
        assertEquals("Place 54", map.markers.get(0).getTitle());
    }

    @Test
    public void searchTermAndPlaceReloadAroundItAndCurrentLocationTakesTheLastFix() throws Exception {
        // A last fix is set before opening, so "current location" later resolves to 47.3914,
        // 8.5417.
        LocationProvider.getInstance().setLocation(new LatLng(47.3914, 8.5417));
        open("eat");
        PoisActivity activity = controller.get();

        activity.findViewById(R.id.toolbar).performClick();
        // launch picks up the SearchActivity that the toolbar click started, and handBack returns
        // its result to PoisActivity.
        SearchActivity search = launch(SearchActivity.class, activity);
        ((EditText) search.findViewById(R.id.edit_text_search)).setText("Linde");
        search.findViewById(R.id.edit_text_location).performClick();
        ScreenHelper.pickPlace(search, "Zürich HB", 47.378, 8.54);
        handBack(activity, search);

        await(() -> list.getAdapter().getItemCount() == 1);
        // The keyword and the picked place's coordinates go into the same request; the trailing &
        // stops a longer coordinate value from matching.
        assertTrue(lastSearch(server).contains("keyword=Linde&latlong[value]=47.378,8.54&"));
        assertEquals("Linde", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TextView location = activity.findViewById(R.id.text_view_location);
        assertEquals("Zürich HB", location.getText().toString());

        // Back to the current location: the clear button shows while a place is set.
        location.performClick();
        search = launch(SearchActivity.class, activity);
        // Clearing the place and searching again returns to the current location, so the next
        // request must use the last fix and not the picked place.
        search.findViewById(R.id.button_clear_location).performClick();
        search.findViewById(R.id.button_search).performClick();
        handBack(activity, search);

        // This is an await and not an assertion because the reload after handBack arrives
        // asynchronously.
        await(() -> lastSearch(server).contains("latlong[value]=47.3914,8.5417&"));
        assertEquals(app.getString(R.string.pois_current_location), location.getText().toString());
    }

    @Test
    public void deviceLocationReachesServiceStoreAndDistances() throws Exception {
        open("eat");
        // With no position known, the distance view is gone, not merely empty.
        assertEquals(View.GONE, distanceOf("Café Linde").getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationUpdateService> service = Robolectric.buildService(LocationUpdateService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.3914);
        fix.setLongitude(8.5417);
        // The fix is stamped with the current elapsed-realtime clock, as a fresh fix from the
        // device would be.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        // The fix must pass from the service to LocationProvider, then into a new search around
        // it, and finally into the distances shown in the rows.
        await(() -> lastSearch(server).contains("latlong[value]=47.3914,8.5417&"));
        await(() -> list.getChildCount() > 0 && distanceOf("Café Linde").getVisibility() == View.VISIBLE);
        service.destroy();
        // The provider keeps the fix after the service is destroyed.
        assertEquals(new LatLng(47.3914, 8.5417), LocationProvider.getInstance().getLastLocation());
        assertEquals("1.0 mi", distanceOf("Café Linde").getText().toString());
    }

    /** A tap at the given share of the bar's width, as a finger gives it. */
    private static void tap(View bar, float share) {
        // x is the given share of the bar's width and y is its vertical centre. A down at 0 ms and
        // an up at 10 ms at the same point make a tap, not a drag.
        float x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private PoisFilterActivity openFilter(PoisActivity activity) {
        // launch picks up the filter screen that the button click started.
        activity.findViewById(R.id.button_filter).performClick();
        return launch(PoisFilterActivity.class, activity);
    }

    private void apply(PoisActivity activity, PoisFilterActivity filter, int action) throws InterruptedException {
        // The search logged before the change is kept, so the wait can end on the first request
        // that differs from it.
        String before = lastSearch(server);
        ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(action, 0);
        ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.apply, 0);
        handBack(activity, filter);
        // The wait ends once the server has logged a search that differs from the one before.
        await(() -> !lastSearch(server).equals(before));
    }

    @Test
    public void filterReachesTheRequestAndResetBringsBackTheDefault() throws Exception {
        addPlaces();
        // Position 47.33, 8.5 lies among the generated places (latitudes 47.300 to 47.354), so a
        // distance limit still keeps some of them.
        LocationProvider.getInstance().setLocation(new LatLng(47.33, 8.5));
        open("many");
        PoisActivity activity = controller.get();

        PoisFilterActivity filter = openFilter(activity);
        filter.findViewById(R.id.radio_sorting_name).performClick();
        // A tap at 0.55 of the width falls inside the third of five stars. The query shows this as
        // a minimum of 3: votes 3 to 5 are included and 2 is left out.
        tap(filter.findViewById(R.id.rating_bar), 0.55f);
        // A tap at the very left of the bar sets the shortest distance.
        tap(filter.findViewById(R.id.seek_bar_distance), 0);
        ViewGroup brands = filter.findViewById(R.id.linear_layout_brands);
        assertEquals(3, brands.getChildCount());
        // Child 1 is the second brand; switching it off leaves brand:101 and brand:103 in the
        // query.
        brands.getChildAt(1).performClick();

        filter.findViewById(R.id.linear_layout_categories_group).performClick();
        MultiSelectActivity categories = launch(MultiSelectActivity.class, filter);
        ViewGroup switches = categories.findViewById(R.id.linear_layout_items);
        assertEquals(7, switches.getChildCount());
        switches.getChildAt(0).performClick();
        // recreated rebuilds the category screen to check that the switched-off category survives
        // it; back then returns the selection to the filter.
        categories = recreated(categories, filter);
        categories.onBackPressed();
        handBack(filter, categories);
        // Seven categories with one switched off gives "6 selected".
        assertEquals("6 selected", ((TextView) filter.findViewById(R.id.linear_layout_categories_label)).getText().toString());

        apply(activity, filter, R.id.apply);
        String query = lastSearch(server);
        // 20 mi, the shortest distance, in km; brands and categories as switched, votes from 3 up.
        for (String part : new String[]{"sort=sort_title&order=asc", "latlong[distance][from]=32&", "=brand:101&", "=brand:103&", "=category:12&", "=category:32&", "=votes:3&", "=votes:5&"}) {
            assertTrue(query, query.contains(part));
        }
        for (String part : new String[]{"brand:102", "category:11", "votes:2"}) {
            assertFalse(query, query.contains(part));
        }
        TextView button = activity.findViewById(R.id.button_filter);
        // The filter button turns accent-coloured while a filter other than the default is
        // applied.
        assertEquals(app.getColor(R.color.accent), button.getCurrentTextColor());

        // Rating order lists the best first beside a minimum rating; edits outlast a recreation.
        filter = openFilter(activity);
        filter.findViewById(R.id.radio_sorting_rating).performClick();
        ((ViewGroup) filter.findViewById(R.id.linear_layout_brands)).getChildAt(0).performClick();
        // The filter screen is recreated before applying, so the new sort and brand change must
        // survive that. The minimum rating from the earlier round stays at 3.
        apply(activity, recreated(filter, activity), R.id.apply);
        query = lastSearch(server);
        assertTrue(query, query.contains("sort=field_votes&order=desc") && query.contains("=votes:3&"));
        assertFalse(query, query.contains("brand:101"));

        // Every brand is still offered; one switched off, then Reset.
        filter = openFilter(activity);
        // The brand list still offers all three brands, though only two were applied.
        assertEquals(3, ((ViewGroup) filter.findViewById(R.id.linear_layout_brands)).getChildCount());
        ((ViewGroup) filter.findViewById(R.id.linear_layout_brands)).getChildAt(0).performClick();
        apply(activity, filter, R.id.reset);
        // After Reset, the query ends with the defaults: relevance order, an empty keyword, the
        // current position, a distance of 80 and page 0. The button goes back to the plain text
        // colour.
        assertTrue(lastSearch(server), lastSearch(server).endsWith("sort=search_api_relevance&order=asc&keyword=&latlong[value]=47.33,8.5&latlong[distance][from]=80&page=0"));
        assertEquals(app.getColor(android.R.color.tertiary_text_light), button.getCurrentTextColor());
    }
}
