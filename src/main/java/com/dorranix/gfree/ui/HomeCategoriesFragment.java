/*
 * Shows the home screen's category grid with a toolbar menu, plus a dialog for overriding the
 * service host. onViewCreated wires the toolbar, adapter and auto-fit grid, then loadCategories
 * builds the list synchronously through createCategory in a fixed order, adding entries that
 * depend on the locale. Item clicks are forwarded to the parent fragment when it implements
 * OnItemClickListener, and toolbar navigation pops the parent's child back stack. A host typed
 * into the dialog is checked and stored in the "config" preferences under "HOST", and a toast asks
 * for a restart.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.CategoryAdapter;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.misc.GridAutoFitLayoutManager;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.models.Category;
import com.dorranix.gfree.util.DeepLinkHelper;

import java.util.ArrayList;

public class HomeCategoriesFragment
    extends Fragment
    implements OnItemClickListener, StateCheck, View.OnClickListener, Toolbar.OnMenuItemClickListener {
	
	private Toolbar toolbar;
    private RecyclerView recyclerView;
	private CategoryAdapter adapter;

    /**
     * Last vertical scroll offset of the grid, refreshed on every scroll event.
     */
    private int scrollOffset;
	
	/**
	 * Returns early when detached because the dialog needs an activity; the hint shows the current
	 * host, Reset saves the default_service_host string, OK saves the typed text, and both go
	 * through saveHost's checks.
	 */
	private void showHostDialog() {
		if (getActivity() == null) {
			return;
		}
		
		final EditText editText = new EditText(getActivity());
		editText.setHint(ApiFactory.getHost(getContext()));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Configure host");
		builder.setView(editText);
		
		builder.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// use default host
				String defaultHost = getString(R.string.default_service_host);
				saveHost(defaultHost, getActivity().getApplicationContext());
			}
		});
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String host = editText.getText().toString();
				saveHost(host, getActivity().getApplicationContext());
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Maps a category key to its model; only some keys carry a web URL, and unknown keys return
	 * null.
	 */
	public static Category createCategory(Context context, String name) {
		// Host and locale tag are joined with no separator, so a host ending in "/" with tag
		// "en-us" gives a base like host + "en-us", then "/node/8" for living.
		String urlBase = ApiFactory.getHost(context) + ApiFactory.getLocaleTag();
		
		switch (name) {
			case "living":
				return new Category(name, context.getString(R.string.home_category_living), R.drawable.ic_category_living, urlBase + "/node/8");
			case "recipes":
				return new Category(name, context.getString(R.string.home_category_recipes), R.drawable.ic_category_recipes, urlBase + "/node/193");
			case "products":
				return new Category(name, context.getString(R.string.home_category_products), R.drawable.ic_category_products);
			case "stores":
				return new Category(name, context.getString(R.string.home_category_shops), R.drawable.ic_category_shops);
			case "eat":
				return new Category(name, context.getString(R.string.home_category_eat), R.drawable.ic_category_eat);
			case "travel":
				return new Category(name, context.getString(R.string.home_category_travel), R.drawable.ic_category_travel);
			case "goingawayglutenfree":
                return new Category(
                    name,
                    context.getString(R.string.home_category_restaurant_cards),
                    R.drawable.ic_category_restaurant_cards,
                    "https://www.brand.example/" + name);
			// The shop path is country then language, for example country "us" and language "en"
			// give ".../us/en".
			case "online-shop": {
                String url
                    = "https://shop.brand.example/"
                    + ApiFactory.getLocaleCountry() + "/"
                    + ApiFactory.getLocaleLanguage();
                return new Category(
                    name,
                    context.getString(R.string.home_category_online_shop),
                    R.drawable.ic_category_online_shop,
                    url);
            }
		}
        return null;
    }

    /**
     * The order is fixed: eat, travel, stores, then the locale extras, then recipes, products,
     * living; tags are compared exactly, so only "en-uk" adds restaurant cards and only "en-us"
     * adds the online shop.
     */
    private void loadCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        categories.add(createCategory(getContext(), "eat"));
        categories.add(createCategory(getContext(), "travel"));
        categories.add(createCategory(getContext(), "stores"));

        if (ApiFactory.getLocaleTag().equals("en-uk")) {
            categories.add(createCategory(getContext(), "goingawayglutenfree"));
        }
        if (ApiFactory.getLocaleTag().equals("en-us")) {
            categories.add(createCategory(getContext(), "online-shop"));
        }

        categories.add(createCategory(getContext(), "recipes"));
        categories.add(createCategory(getContext(), "products"));
        categories.add(createCategory(getContext(), "living"));
        adapter.addItems(categories);
    }

    public static HomeCategoriesFragment newInstance() {
        Bundle args = new Bundle();
        HomeCategoriesFragment fragment = new HomeCategoriesFragment();
        fragment.setArguments(args);
		return fragment;
    }
	
	private void saveHost(String host, Context context) {
		Context appContext = context.getApplicationContext();
		
		Toast toast;
		if (!TextUtils.isEmpty(host) && host.length() >= 7 && host.contains("http")) {
			SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("HOST", host);
			editor.apply();
			
			// The saved value is only written to preferences here, so the toast asks for a
			// restart.
			toast = Toast.makeText(appContext, "Host set to: " + host + "\nPlease restart the app!", Toast.LENGTH_LONG);
		} else {
			toast = Toast.makeText(appContext, "Invalid host", Toast.LENGTH_LONG);
		}
		
		toast.show();
	}
	
	@Override
    public void onItemClick(Object item) {
        // Clicks are dropped when the parent fragment does not implement the listener.
        if (getParentFragment() instanceof OnItemClickListener) {
            ((OnItemClickListener)getParentFragment()).onItemClick(item);
        }
    }

    @Override
    public boolean isActive() {
        // Scrolls back to the top and reports true once the view exists; before onViewCreated it
        // reports false.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dereferences the parent fragment unchecked, so navigation requires this fragment to be
        // hosted as a child fragment.
        getParentFragment().getChildFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_categories_fragment, container, false);
    }
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
			case R.id.host:
				showHostDialog();
				return true;
			case R.id.add:
				intent = AddPoiActivity.createIntent(getContext());
				break;
			case R.id.notifications:
				intent = DeepLinkHelper.createNotificationSettingsIntent(getContext());
				break;
			case R.id.profile:
				intent = ProfileActivity.createIntent(getContext());
				break;
			default:
				return false;
		}
		startActivity(intent);
		return true;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(this);
		toolbar.setOnMenuItemClickListener(this);
		toolbar.inflateMenu(R.menu.menu_main);

        adapter = new CategoryAdapter();
        adapter.setListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Hands the grid item size, read in pixels from the dimension resource, to the layout
        // manager.
        GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(
                getActivity(),
                getActivity()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.category_grid_item_size));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the offset from the field's view, which is the same grid the listener is
                // attached to.
                scrollOffset = HomeCategoriesFragment.this.recyclerView.computeVerticalScrollOffset();
            }
        });

        // Categories are built locally with no network request, so the grid fills at once.
        loadCategories();
    }
}
