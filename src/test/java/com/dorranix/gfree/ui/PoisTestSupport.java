package com.dorranix.gfree.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.PoiService;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import server.LocalServer;

/**
 * Steps shared by the places tests: the server, waiting for its answers, the last search it got.
 */
final class PoisTestSupport {

    /** How many of the app's answers were handed to the main looper so far. */
    static final AtomicInteger ANSWERS = new AtomicInteger();

    /**
     * Starts the server and has the app's calls answer on the main looper, as Retrofit does on a
     * device (on this JVM it calls back on OkHttp's threads); Picasso gets the context that its
     * provider, declared in the manifest, holds on a device.
     */
    static LocalServer start() throws ReflectiveOperationException {
        LocalServer server = TestBackend.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApiFactory.createService(RuntimeEnvironment.getApplication(), PoiService.class);
        Field instance = ApiFactory.class.getDeclaredField("instance");
        Field retrofit = ApiFactory.class.getDeclaredField("retrofit");
        instance.setAccessible(true);
        retrofit.setAccessible(true);
        Object factory = instance.get(null);
        Handler main = new Handler(Looper.getMainLooper());
        retrofit.set(factory, ((Retrofit) retrofit.get(factory)).newBuilder().callbackExecutor(answer -> {
            main.post(answer);
            ANSWERS.incrementAndGet();
        }).build());
        return server;
    }

    /** Runs the main looper until done holds, for at most 30 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A copy of the intent through a Parcel, as a device hands it from one activity to another. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Starts the activity that caller started last. */
    static <T extends Activity> T launch(Class<T> type, Activity caller) {
        return Robolectric.buildActivity(type, parcelled(shadowOf(caller).peekNextStartedActivityForResult().intent)).setup().get();
    }

    /** Hands what callee returns back to caller, which started it. */
    static void handBack(Activity caller, Activity callee) {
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
        shadowOf(places.geocoder).setFromLocation(List.of(address));
        places.query.setText(name);
        shadowOf(Looper.getMainLooper()).idle();
        places.results.getChildAt(0).performClick();
        handBack(caller, places);
    }

    /** The decoded query of the last search the server got. */
    static String lastSearch(LocalServer server) {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (server.requests.get(i).contains("/api/otg/search/")) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }
}
