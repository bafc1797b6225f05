/*
 * Helpers shared by the screen tests. drain and await handle asynchronous work: drain runs the
 * main looper and then waits out the app's pending requests. layOut and clickRow make a
 * RecyclerView bind every row so that rows can be read or tapped. snapshot saves the server's
 * resources and restores them. launch, recreated, handBack and pickPlace pass intents and results
 * between Robolectric activities through a Parcel, the way a device copies them.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ContestService;
import com.dorranix.gfree.models.Contest;
import com.dorranix.gfree.models.Poi;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.squareup.moshi.Moshi;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.LocalServer;

/**
 * Shared steps of the screen tests: waiting for every pending reply, tapping list rows, putting
 * the server's data back, the place a list hands to the details screen, and handing intents and
 * results between activities as a device does.
 */
final class ScreenHelper {

    /**
     * Runs what the main looper holds, then waits until every call enqueued so far has answered:
     * the app's client runs one request at a time, so a call enqueued now answers last.
     */
    static void drain(Context context) throws InterruptedException {
        // Runs the main looper first, so that any calls its pending work would enqueue come before
        // the marker call.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        // The contest list serves only as a marker request; its answer means the calls enqueued
        // before it have answered.
        ApiFactory.createService(context, ContestService.class).getContests(ApiFactory.getLocaleTag())
                .enqueue(new Callback<ArrayList<Contest>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Contest>> call, Response<ArrayList<Contest>> response) {
                        done.set(true);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Contest>> call, Throwable t) {
                        // A failed marker also ends the wait, since its failure still comes after
                        // the earlier calls.
                        done.set(true);
                    }
                });
        await(done::get);
    }

    /**
     * Lays the list out tall enough to show every row, as a scroll to its end does.
     */
    static void layOut(RecyclerView list) {
        // 1080 by 20000 pixels, both EXACTLY, so the list takes that size whatever its rows
        // request.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    static void clickRow(RecyclerView list, int position) {
        // Without the layout, findViewHolderForAdapterPosition returns null for rows that are not
        // bound.
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posted, such as a fragment change or a started activity, before the
        // caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps a copy of the server's resources; running the result puts them back, for tests that
     * post reviews or add products.
     */
    static Runnable snapshot(LocalServer server) {
        // Copies each resource map and its attributes map, so restoring undoes keys that were
        // replaced or added at those two levels; deeper values are shared with the live maps.
        Map<String, Map<String, Object>> copy = new LinkedHashMap<>();
        server.resources.forEach((id, resource) -> {
            Map<String, Object> kept = new LinkedHashMap<>(resource);
            kept.put("attributes", new LinkedHashMap<>((Map<?, ?>) resource.get("attributes")));
            copy.put(id, kept);
        });
        return () -> {
            // Holds the server's monitor while the contents are swapped, so code that also
            // synchronizes on the server never sees the map half filled.
            synchronized (server) {
                server.resources.clear();
                server.resources.putAll(copy);
            }
        };
    }

    /**
     * A place as the search list sends it to the details screen.
     */
    static Poi poi(String uuid, String category, int nid, String title) throws IOException {
        // Goes through Moshi's adapter so the Poi is built like a parsed reply; poi("pos-linde",
        // "eat", 1001, "Café Linde") reads {"uuid":"pos-linde","id":1001,"t":"Café
        // Linde","url":"/node/1001"}.
        Poi poi = new Moshi.Builder().build().adapter(Poi.class).fromJson("{\"uuid\":\"" + uuid
                + "\",\"id\":" + nid + ",\"t\":\"" + title + "\",\"url\":\"/node/" + nid + "\"}");
        poi.setCategory(category);
        return poi;
    }

    /** A copy of the intent through a Parcel, as a device hands it from one activity to another. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read has to start from the beginning of what was just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is made before the parcel goes back to the pool.
        parcel.recycle();
        return copy;
    }

    /** Starts the activity that caller started last. */
    static <T extends Activity> T launch(Class<T> type, Activity caller) {
        // Peeks rather than takes the intent, so recreated can later read the same started intent
        // again.
        return Robolectric.buildActivity(type, parcelled(shadowOf(caller).peekNextStartedActivityForResult().intent)).setup().get();
    }

    /**
     * The activity that caller started last, as a device recreates it from its saved state in a new
     * process: with the intent as the system keeps it, not as the activity has changed its extras.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreated(T activity, Activity caller) {
        Bundle state = new Bundle();
        // Saves the state the running activity would leave behind, which setup then hands to the
        // new instance.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), parcelled(shadowOf(caller).peekNextStartedActivityForResult().intent)).setup(state).get();
    }

    /** Hands what callee returns back to caller, which started it. */
    static void handBack(Activity caller, Activity callee) {
        // Robolectric matches the callee's own intent to the request caller made, so callee must
        // have been started for a result by caller.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), parcelled(shadowOf(callee).getResultIntent()));
    }

    /** Picks a place in the Places stand-in that caller has started, and hands it back. */
    static void pickPlace(Activity caller, String name, double latitude, double longitude) {
        AutocompleteActivity places = launch(AutocompleteActivity.class, caller);
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAddressLine(0, name + ", Switzerland");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // The geocoder answers any lookup with this one address, so the first result row is the
        // place asked for.
        shadowOf(places.geocoder).setFromLocation(List.of(address));
        places.query.setText(name);
        // Lets the search that typing the name sets off run before the result row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        places.results.getChildAt(0).performClick();
        handBack(caller, places);
    }
}
