/*
 * Covers the favourites tab of MainActivity against the local backend. Signed out, it shows a
 * login notice whose button starts LoginActivity. Signed in, it lists favourites of each type,
 * opens a place on click and removes one on swipe, both from the list and on the server. The
 * titles helper reads the adapter's items as category:title strings, so whole lists can be
 * compared at once.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.ui.ScreenHelper.drain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.FavoritesService;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.FavoriteRequest;
import com.dorranix.gfree.models.Poi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    private MainActivity openFavorites() {
        // Opens MainActivity directly on the favourites tab through its tab intent.
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createTabIntent(context, MainActivity.MainTab.FAVORITES))
                .setup().get();
    }

    @Test
    public void signedOutShowsLoginNotice() {
        MainActivity activity = openFavorites();
        TextView title = activity.findViewById(R.id.text_view_name);
        assertEquals(context.getString(R.string.favorites_login_title), title.getText().toString());

        activity.findViewById(R.id.button_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object poi : ((com.dorranix.gfree.adapters.PoiAdapter) list.getAdapter()).getItems()) {
            // The category is joined by string concatenation, so its string form must be the type
            // name, as in eat:Café Linde.
            titles.add(((Poi) poi).getCategory() + ":" + ((Poi) poi).getTitle());
        }
        return titles;
    }

    @Test
    public void signedInListsPlacesPerTypeOpensAndRemovesThem() throws Exception {
        TestBackend.signIn(context);
        FavoritesService favorites = ApiFactory.createService(context, FavoritesService.class);
        for (Object[] favorite : new Object[][]{{"eat", 1001}, {"travel", 1004}, {"stores", 1006}}) {
            // execute() runs each call synchronously, so all three favourites exist on the server
            // before the screen opens.
            favorites.addFavorite(ApiFactory.getLocaleTag(), new FavoriteRequest((String) favorite[0], (Integer) favorite[1])).execute();
        }
        MainActivity activity;
        synchronized (server) { // holds the replies: the tab switch reloads before the first are in
            activity = openFavorites();
            activity.findViewById(R.id.home).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.favorites).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs after the lock is released, so the held replies arrive and are shown before the
        // list is read.
        drain(context);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("FAVORITES").getView().findViewById(R.id.recycler_view);
        assertEquals(List.of("eat:Café Linde", "travel:Hotel Seeblick", "stores:Bio Markt Nord"), titles(list));

        // A RecyclerView creates no rows until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null without them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PoiDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // mCallback is private in ItemTouchHelper, so reflection fetches the callback to simulate
        // a swipe without touch events; a library change to that field name breaks this.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself as an item decoration, which is how this loop finds it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Lets the delete call finish before the list and the server state are checked.
        drain(context);
        assertEquals(List.of("travel:Hotel Seeblick", "stores:Bio Markt Nord"), titles(list));
        // The server keeps favourites under userId:type keys; after the swipe, the eat entry must
        // be empty.
        assertEquals(0, server.favorites.get(SessionManager.getUserId(context) + ":eat").size());
    }
}
