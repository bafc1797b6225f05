/*
 * Checks PoiDetailsActivity against the local test server. A place passed in through createIntent
 * must show the fields the server holds for it, and its buttons must start the phone, web, map and
 * share intents. The favourite button must keep the server's set, the local cache and its own icon
 * in step. Each test waits for the view flipper to show its content child before reading any
 * views.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.CacheManager;
import com.dorranix.gfree.managers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailsTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    /**
     * Casts to TextView, so it only suits text views; it lets shown strings be compared exactly.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsServerFieldsAndStartsActions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PoiDetailsActivity activity = Robolectric.buildActivity(PoiDetailsActivity.class,
                PoiDetailsActivity.createIntent(context, poi("pos-linde", "eat", 1001, "Café Linde"))).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // Child 1 of the flipper is the loaded content. The comments layout is awaited as well, so
        // every section asserted below has been filled before it is read.
        await(() -> flipper.getDisplayedChild() == 1
                && activity.findViewById(R.id.layout_comments).getVisibility() == View.VISIBLE);

        assertEquals("Café Linde", text(activity.findViewById(R.id.text_view_title)));
        // The expected strings are the server's record for node 1001 ("pos-linde") as the screen
        // formats them.
        assertEquals("4.0 (2)", text(activity.findViewById(R.id.text_view_votes)));
        assertEquals("Café", text(activity.findViewById(R.id.text_view_category)));
        // trim drops whitespace around the description, so only the text itself is compared.
        assertEquals("Breakfast and cakes, all gluten-free.", text(activity.findViewById(R.id.text_view_description)).trim());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_images)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_products)).getAdapter().getItemCount());
        assertEquals("Bahnhofstrasse 10, Zürich, 8001, Switzerland", text(activity.findViewById(R.id.text_view_address)));
        ViewGroup left = activity.findViewById(R.id.layout_opening_hours_left);
        ViewGroup right = activity.findViewById(R.id.layout_opening_hours_right);
        // Opening hours are split into two columns, four rows on the left and three on the right,
        // seven in all, starting with Monday.
        assertEquals(4, left.getChildCount());
        assertEquals(3, right.getChildCount());
        assertEquals("Monday", text(left.getChildAt(0).findViewById(R.id.text_view_day)));
        assertEquals("07:30 - 18:00", text(left.getChildAt(0).findViewById(R.id.text_view_hours)));
        assertEquals("100%", text(activity.findViewById(R.id.text_view_recommendation)));
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.layout_rating_aspects)).getChildCount());

        activity.findViewById(R.id.button_actions_phone).performClick();
        // Each click starts an activity that Robolectric records instead of running.
        // getNextStartedActivity takes them in order, so each assertion must directly follow its
        // click.
        assertEquals("tel:+41 44 000 10 01", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.button_actions_website).performClick();
        assertEquals("https://cafe-linde.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.layout_map).performClick();
        // The label in the geo URI is percent-encoded UTF-8, so é becomes %C3%A9 and the space
        // becomes %20.
        assertEquals("geo:47.3769,8.5417?q=47.3769,8.5417(Caf%C3%A9%20Linde)", shadowOf(activity).getNextStartedActivity().getDataString());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.company.example/node/1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteReachesServerAndCacheAndIconFollows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestBackend.signIn(context);
        // computeIfAbsent puts this set under the signed-in user's key with ":travel" before the
        // screen opens. The assertions below read this same set object, so they see adds and
        // removes made to it in place.
        Set<Long> favourites = server.favorites.computeIfAbsent(SessionManager.getUser(context) + ":travel", key -> new HashSet<>());
        PoiDetailsActivity activity = Robolectric.buildActivity(PoiDetailsActivity.class,
                PoiDetailsActivity.createIntent(context, poi("pos-seeblick", "travel", 1004, "Hotel Seeblick"))).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        await(() -> flipper.getDisplayedChild() == 1);
        Button favourite = activity.findViewById(R.id.button_actions_favorite);

        favourite.performClick();
        // The button is disabled while a favourite request runs. Waiting until it is enabled again
        // waits out the round trip before the server, cache and icon are checked.
        await(favourite::isEnabled);
        assertEquals(Collections.singleton(1004L), favourites);
        assertTrue(CacheManager.getInstance(context).isFavorite("travel", 1004));
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above the
        // label; the shadow reports which resource it was made from.
        assertEquals(R.drawable.ic_favorites_accent_24dp, shadowOf(favourite.getCompoundDrawables()[1]).getCreatedFromResId());

        // A second click must undo the first on all three: the server set is empty, the cache
        // entry is gone and the outline icon is back.
        favourite.performClick();
        await(favourite::isEnabled);
        assertTrue(favourites.isEmpty());
        assertFalse(CacheManager.getInstance(context).isFavorite("travel", 1004));
        assertEquals(R.drawable.ic_favorite_border_gray_24dp, shadowOf(favourite.getCompoundDrawables()[1]).getCreatedFromResId());
    }
}
