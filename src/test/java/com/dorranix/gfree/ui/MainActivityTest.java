/*
 * Drives MainActivity under Robolectric against a local test server that is started fresh before
 * each test. It checks which page the bottom bar shows, how a tab extra picks the starting page,
 * that the location service follows resume and pause, and when the contest dialog may appear. The
 * contest tests sign in first and look the dialog up by its fragment tag "contest". Before
 * asserting that the dialog is absent, they run drain, so the absence is a real result and not a
 * dialog still on its way.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.ContestCache;
import com.dorranix.gfree.services.LocationUpdateService;
import com.dorranix.gfree.util.TrackingPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    /** The one page that shows, null if none or several do. */
    private static Fragment shown(MainActivity activity) {
        // Idling the main looper first lets pending fragment work, such as the hide and show after
        // a tab click, take effect before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                // A second visible fragment makes the result null, so an instanceof assertion
                // fails instead of passing on whichever page came first.
                if (shown != null) return null;
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void launchShowsHomeAndBottomBarSwitchesTabs() {
        // The launcher intent carries no tab extra, so this is the default start, which must be
        // Home.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        assertTrue(shown(activity) instanceof HomeFragment);

        // Clicking the item's view goes through the bar's own selection handling, so both the
        // shown page and the bar's selected id are checked against it.
        bar.findViewById(R.id.favorites).performClick();
        assertTrue(shown(activity) instanceof FavoritesFragment);
        assertEquals(R.id.favorites, bar.getSelectedItemId());

        bar.findViewById(R.id.home).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void screenExtraOpensFavorites() {
        // The extra from createTabIntent alone must select both the page and the bar item, with no
        // click.
        Intent intent = MainActivity.createTabIntent(context, MainActivity.MainTab.FAVORITES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(shown(activity) instanceof FavoritesFragment);
        assertEquals(R.id.favorites, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void locationServiceRunsWhileResumed() {
        // The location permission is granted before setup, and pausing must then stop the same
        // service class that resuming started.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService takes the oldest recorded started-service intent, so this checks
        // the first service the activity started.
        assertEquals(LocationUpdateService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        controller.pause();
        assertEquals(LocationUpdateService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    private static FragmentManager launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void contestDialogAtMostOnceInSevenDays() throws Exception {
        TestBackend.signIn(context);
        FragmentManager first = launch();
        // The dialog comes from data the server sends, so the test polls until the fragment is
        // added instead of asserting at once.
        await(() -> first.findFragmentByTag("contest") != null);

        // A second launch right after the first must not show it again, because the seven-day
        // window began with the first dialog.
        FragmentManager second = launch();
        drain(context);
        assertNull(second.findFragmentByTag("contest"));

        // Moving the stored time back 8 * 24 * 3600 = 691200 seconds, in the same seconds unit as
        // currentTimeMillis / 1000, puts the last showing eight days ago, past the seven-day
        // limit. commit writes synchronously, so the next launch reads the new value.
        context.getSharedPreferences("tracking", Context.MODE_PRIVATE).edit()
                .putLong("hint_shown", System.currentTimeMillis() / 1000 - 8 * 24 * 3600).commit();
        FragmentManager eightDaysLater = launch();
        await(() -> eightDaysLater.findFragmentByTag("contest") != null);
    }

    @Test
    public void contestReplyAfterTheStateIsSavedShowsNoDialog() throws Exception {
        TestBackend.signIn(context);
        ActivityController<MainActivity> controller;
        // The server holds the contest reply until the screen has stopped.
        synchronized (server) {
            // Everything up to stop, including saveInstanceState, runs inside the lock, so the
            // reply can only be handled after the state is saved, and no dialog may be shown then.
            controller = Robolectric.buildActivity(MainActivity.class).setup().pause().saveInstanceState(new Bundle()).stop();
        }
        drain(context);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("contest"));
    }

    @Test
    public void contestDialogNotForSignedUpUser() throws Exception {
        TestBackend.signIn(context);
        // Marking the user as signed up for the current contest id must suppress the dialog even
        // on a first launch.
        TrackingPreferences.saveSignedUpContest(context, ContestCache.CONTEST_ID);
        FragmentManager manager = launch();
        drain(context);
        assertNull(manager.findFragmentByTag("contest"));
    }
}
