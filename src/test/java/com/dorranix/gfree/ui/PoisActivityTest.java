/*
 * On a tablet-sized configuration, PoisActivity shows the list and a details pane side by side.
 * The test checks that the pane starts with a placeholder and that tapping the first row replaces
 * it with details of that same place.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.models.Poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PoisActivityTest {

    /**
     * The qualifiers describe a screen at least 600dp on its smallest side, 960dp wide and 600dp
     * tall, so the two-pane resources are chosen.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletShowsTheDetailsBesideTheList() throws Exception {
        LocalServer server = TestBackend.start();
        ActivityController<PoisActivity> controller;
        // Setup runs while the server's lock is held, as in the other screen tests, so results
        // only arrive after the activity is up.
        synchronized (server) {
            controller = Robolectric.buildActivity(PoisActivity.class,
                    PoisActivity.createIntent(RuntimeEnvironment.getApplication(), "Eat", "eat")).setup();
        }
        PoisActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() > 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_details) instanceof SelectContentFragment);

        // The title is read before the click, so the details can be matched to the tapped row and
        // not merely to some place.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.text_view_title)).getText().toString();
        clickRow(list, 0);
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_details) instanceof PoiDetailsFragment);
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.container_details);
        // The details fragment receives its place as a serialized Poi under the argument key
        // "POI".
        assertEquals(title, ((Poi) details.getArguments().getSerializable("POI")).getTitle());
        // Taking the controller through pause, stop and destroy tears the activity down before the
        // next test.
        controller.pause().stop().destroy();
    }
}
