/*
 * Checks the home screen of MainActivity. Its grid of seven entries opens place lists, product
 * categories or a web page. A category intent opens its list once, even across recreation. The
 * host dialog stores a typed URL in the config preferences and refuses text that is not a URL. The
 * helpers find HomeFragment among the activity's fragments and the child it currently shows in its
 * container, whose view holds the grid.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.ui.ScreenHelper.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    private static HomeFragment home(MainActivity activity) {
        // Searches the activity's fragments by type, not by tag, and fails with an AssertionError
        // when none is a HomeFragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    private static Fragment shown(HomeFragment home) {
        // The container's current child changes after each grid click or pop, so each call reads
        // it afresh.
        return home.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView grid(HomeFragment home) {
        return shown(home).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void gridOpensPlacesProductsAndLinks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(activity);
        // en-US: eat, travel, stores, online shop, recipes, products, living
        assertEquals(7, grid(home).getAdapter().getItemCount());

        clickRow(grid(home), 0);
        assertTrue(shown(home) instanceof PoisFragment);
        // popBackStackImmediate returns to the grid synchronously, so the next click sees it
        // again.
        home.getChildFragmentManager().popBackStackImmediate();

        // Position 5, products in the order listed above, opens a fragment rather than an
        // activity.
        clickRow(grid(home), 5);
        assertTrue(shown(home) instanceof ProductCategoriesFragment);
        home.getChildFragmentManager().popBackStackImmediate();

        // Position 4, recipes, opens WebViewActivity with a node URL as its URL extra instead of a
        // fragment.
        clickRow(grid(home), 4);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8380/en-us/node/193", web.getStringExtra("URL"));
    }

    @Test
    public void categoryExtraOpensCategoryOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, MainActivity.createCategoryIntent(context, "travel")).setup();
        HomeFragment home = home(controller.get());
        assertTrue(shown(home) instanceof PoisFragment);
        // One back stack entry shows the category was pushed once over the grid.
        assertEquals(1, home.getChildFragmentManager().getBackStackEntryCount());

        // A view made anew holds the restored back stack; the category is not pushed again.
        controller.recreate();
        // Idling the main looper lets the recreated fragments finish restoring before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home(controller.get()).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void hostDialogStoresHost() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = shown(home(activity)).getView().findViewById(R.id.toolbar);
        SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);

        toolbar.getMenu().performIdentifierAction(R.id.host, 0);
        // The dialog's EditText is the first child of its custom panel, reached through the
        // appcompat custom id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0))
                .setText("http://10.0.2.2:8380/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores the text under HOST in the config preferences.
        assertEquals("http://10.0.2.2:8380/", config.getString("HOST", null));

        // A host that is no URL is refused.
        toolbar.getMenu().performIdentifierAction(R.id.host, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("local");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // HOST still holds the earlier value, so an invalid entry leaves the setting unchanged.
        assertEquals("http://10.0.2.2:8380/", config.getString("HOST", null));
    }
}
