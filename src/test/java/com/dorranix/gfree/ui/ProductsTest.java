/*
 * Robolectric tests that drive the product screens against the local test backend and check the
 * views they show. Each test starts the backend, opens the home screen or a details activity,
 * waits with await for loads that run off the main thread, then reads views. The first test adds
 * products and edits a category in the server's resource map, then undoes this in a finally block;
 * the empty-sections test edits one product's relationships the same way. Throughout these tests,
 * flipper child 1 is the loaded content and child 2 the error page.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.clickRow;
import static com.dorranix.gfree.ui.ScreenHelper.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ProductService;
import com.dorranix.gfree.models.PoiFilter;
import com.dorranix.gfree.models.Product;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Set fresh by setUp for every test; the retry test replaces it by starting the backend again.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    /**
     * Opens the products grid from the home screen and waits for the categories.
     */
    private static HomeFragment openProductCategories(MainActivity activity) throws Exception {
        // The home screen is the activity's first fragment, and its list sits in the child
        // container that shown() reads.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Row 5 of the home list is the one the tests use to reach the product categories.
        clickRow(shown(home).getView().findViewById(R.id.recycler_view), 5);
        // The click has replaced the fragment in the container, so the view is looked up again;
        // the earlier lookup belonged to the home list.
        RecyclerView categories = shown(home).getView().findViewById(R.id.recycler_view);
        // The categories arrive asynchronously, so callers may only click rows after this wait.
        await(() -> categories.getAdapter().getItemCount() > 0);
        return home;
    }

    private static Fragment shown(HomeFragment home) {
        return home.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a hidden view, so an assertEquals on the text also fails when the
        // section is not visible.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void categoriesProductsPagesAndDetails() throws Exception {
        // 20 more products in "Bread and bakery": its own and its subcategory's fill two pages.
        for (int i = 0; i < 20; i++) {
            // Each product is built in the same shape as the server's other resources: type, id,
            // attributes and relationships.
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("type", "node--product");
            product.put("id", "prod-test-" + i);
            // The nids run from 3000 to 3019 and the titles from "Test bread 0" to "Test bread
            // 19".
            product.put("attributes", new LinkedHashMap<>(Map.of("nid", 3000 + i, "title", "Test bread " + i)));
            Map<String, Object> relationships = new LinkedHashMap<>(Map.of("field_products", List.of("prc-bread")));
            // Added with put because Map.of rejects null values; the product has a teaser
            // relationship with no image.
            relationships.put("field_teaser_image", null);
            product.put("relationships", relationships);
            server.resources.put("prod-test-" + i, product);
        }
        // A top-level category may come without its parent relationship.
        Map<String, Object> pasta = (Map<String, Object>) server.resources.get("prc-pasta").get("relationships");
        // The finally block puts an empty parent list back under this key.
        pasta.remove("parent");
        // The finally block removes the added products and restores the parent key even when an
        // assertion fails, so the added data does not outlive this test.
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            HomeFragment home = openProductCategories(activity);
            RecyclerView categories = shown(home).getView().findViewById(R.id.recycler_view);
            // Parents only, by weight; subcategories hang under them.
            assertEquals(3, categories.getAdapter().getItemCount());

            // Row 0 is the category the added products point to, since they then fill the list.
            clickRow(categories, 0);
            assertTrue(shown(home) instanceof ProductsFragment);
            RecyclerView products = shown(home).getView().findViewById(R.id.recycler_view);
            // The first page holds 20 rows.
            await(() -> products.getAdapter().getItemCount() == 20);
            // Laying out every row brings the last one on screen, which is what makes the list ask
            // for the next page.
            layOut(products);
            // 21 rows means the second page, fetched at offset 20, added one product to the first
            // 20.
            await(() -> products.getAdapter().getItemCount() == 21);
            // The paging request also filters by the subcategory, so products from both levels are
            // paged together.
            assertTrue(server.requests.stream().anyMatch(r -> r.contains("page[offset]=20")
                    && r.contains("filter[categories][condition][value][]=prc-loaves")));

            // The loaf, from the subcategory, shows its category and its teaser from the server.
            clickRow(products, 0);
            // The teaser comes from the product's own file on the server, so the test waits for
            // the request for that file.
            await(() -> server.requests.contains("GET /files/product-loaf.png"));
            View row = products.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Country loaf", ((TextView) row.findViewById(R.id.text_view_title)).getText().toString());
            assertEquals("Loaves", ((TextView) row.findViewById(R.id.text_view_category)).getText().toString());

            // getNextStartedActivity takes the intent the row click started, so the details screen
            // opens with what the list really sent.
            ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ViewFlipper flipper = details.findViewById(R.id.view_flipper);
            await(() -> flipper.getDisplayedChild() == 1);
            assertEquals("Country loaf", text(details, R.id.text_view_title));
            assertEquals("Loaves", text(details, R.id.text_view_category));
            assertEquals("A crusty loaf baked with rice and corn flour.", text(details, R.id.text_view_description));
            assertEquals("500 g", text(details, R.id.text_view_weight));
            assertEquals("Rice flour 55%, Corn flour 20%, Water, Salt 1%, Soy lecithin", text(details, R.id.text_view_ingredients));
            FlexboxLayout allergies = details.findViewById(R.id.flex_box_allergies);
            assertEquals("Soy", ((TextView) allergies.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
            ViewGroup analysis = details.findViewById(R.id.linear_layout_analysis);
            // Four nutrition rows are expected, the first showing the energy value.
            assertEquals(4, analysis.getChildCount());
            assertEquals("240 kcal", ((TextView) analysis.getChildAt(0).findViewById(R.id.text_view_value)).getText().toString());

            // Find nearby opens the places screen filtered to this product's id, listed as a
            // string.
            details.findViewById(R.id.button_find_nearby).performClick();
            Intent nearby = shadowOf(details).getNextStartedActivity();
            assertEquals(PoisActivity.class.getName(), nearby.getComponent().getClassName());
            assertEquals("stores", nearby.getStringExtra("CATEGORY_ID"));
            assertEquals(Arrays.asList("2001"), ((PoiFilter) nearby.getSerializableExtra("FILTER")).getProductIds());
        } finally {
            server.resources.keySet().removeIf(id -> id.startsWith("prod-test-"));
            pasta.put("parent", List.of());
        }
    }

    @Test
    public void emptySectionsAreHidden() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No allergies relationship at all is hidden like an empty one.
        Map<String, Object> relationships = (Map<String, Object>) server.resources.get("prod-penne").get("relationships");
        // The removed value is kept so it can be put back once the details have loaded, the only
        // step that needs the key missing.
        Object allergies = relationships.remove("field_allergies");
        // Loads the product through the app's own service, category prc-pasta, page size 20 at
        // offset 0, and takes the first result.
        Product penne = ApiFactory.createService(context, ProductService.class).getProducts(ApiFactory.getLocaleTag(),
                ApiFactory.getApiLocale(), new String[]{"prc-pasta"}, 20, 0).execute().body().get(0);
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                ProductDetailsActivity.newIntent(context, penne)).setup().get();
        ViewFlipper flipper = details.findViewById(R.id.view_flipper);
        await(() -> flipper.getDisplayedChild() == 1);
        // Put back before the assertions, so a failing assertion still leaves the resource whole.
        relationships.put("field_allergies", allergies);
        assertEquals("Corn penne", text(details, R.id.text_view_title));
        assertEquals(View.VISIBLE, details.findViewById(R.id.content_ingredients).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.content_allergies).getVisibility());
    }

    @Test
    public void categoriesRetryAfterNetworkError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Points the app's host setting at another address before the backend is started again;
        // the test then expects the network error page.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("HOST", "http://localhost:8399/").commit();
        server = TestBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Taps the same home row as openProductCategories, but without waiting for items, because
        // the load is meant to fail.
        clickRow(shown(home).getView().findViewById(R.id.recycler_view), 5);
        View view = shown(home).getView();
        ViewFlipper flipper = view.findViewById(R.id.view_flipper);
        // Child 2 is the error page, whose title is checked next.
        await(() -> flipper.getDisplayedChild() == 2);
        assertEquals(context.getString(R.string.error_network_connection_title),
                ((TextView) view.findViewById(R.id.text_view_name)).getText().toString());

        // Removing the setting and starting the backend again lets the retry button load the
        // categories.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("HOST").commit();
        server = TestBackend.start();
        view.findViewById(R.id.button_action).performClick();
        await(() -> flipper.getDisplayedChild() == 1);
        // Three top-level categories, the same count as in the first test.
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void twoPanesShowDetailsBesideList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = openProductCategories(activity);
        // Row 1 is a category with two products, the first being Corn penne.
        clickRow(shown(home).getView().findViewById(R.id.recycler_view), 1);
        RecyclerView products = shown(home).getView().findViewById(R.id.recycler_view);
        await(() -> products.getAdapter().getItemCount() == 2);
        clickRow(products, 0);

        // The details go into their own container while the main container still shows the list.
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.container_details) instanceof ProductDetailsFragment);
        assertTrue(shown(home) instanceof ProductsFragment);
        TextView title = home.getView().findViewById(R.id.container_details).findViewById(R.id.text_view_title);
        // The title fills in once the details load, so the test waits for it.
        await(() -> "Corn penne".contentEquals(title.getText()));
    }
}
