/*
 * Shows a paged list or map of points of interest fetched from the search service, and owns the
 * query that feeds them. Changes to the search term, location or filter, and the location event,
 * all end in loadPois. loadPois cancels any call in flight, rebuilds the request and enqueues it
 * with this fragment as the callback. onResponse and onFailure update pois and loadState and push
 * both into the child fragment. The filter and search screens are started for a result, with
 * request codes 1 and 2, and their answers come back in onActivityResult. Location updates arrive
 * over the event bus, which the fragment joins only between onResume and onPause.
 */
package com.dorranix.gfree.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.PoiService;
import com.dorranix.gfree.events.LocationChangedEvent;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.models.Address;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.models.PoiFilter;
import com.dorranix.gfree.models.SearchResponse;
import com.dorranix.gfree.models.SearchResponse.FilterEntity;
import com.dorranix.gfree.managers.EventBus;
import com.dorranix.gfree.managers.LocationProvider;
import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoisFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, StateCheck, OnItemClickListener, Callback<SearchResponse>, View.OnClickListener {

	private Toolbar toolbar;
	private TextView filterButton;
	private PoiFilter defaultFilter;
	private TextView toggleViewButton;
	private PoiFilter filter;
	private TextView locationText;
	private ViewMode viewMode;
	/**
	 * Results of every page loaded so far; null until one arrives, and reset to null on page 0, on
	 * errors and on empty results.
	 */
	private ArrayList<Poi> pois;
	private String title;
	private View controlsLayout;
	/**
	 * The one request in flight; each new load cancels it.
	 */
	private Call<SearchResponse> call;
	/**
	 * Last successful response; its brands, categories and vote values feed openFilter and
	 * getFilterParams.
	 */
	private SearchResponse response;
	private String searchTerm;
	/**
	 * Place searched around; while null, no coordinates or distance are sent.
	 */
	private Address location;
	private int page;
	private PoisContent.LoadState loadState;
	private String categoryId;

	/**
	 * Contract for the child list and map fragments; updateChildFragment feeds it the current
	 * results and load state.
	 */
	public interface PoisContent {
		enum LoadState {
			LOADING,
			NO_NETWORK,
			SERVER_ERROR,
			CONTENT,
			EMPTY
		}

		void setPois(ArrayList<Poi> pois);

		void setLoadState(LoadState loadState);
	}

	private enum ViewMode {
		MAP,
		LIST
	}

	/**
	 * Starts in list view with empty filters and an empty search term, so the equals check in
	 * setSearchTerm has a non-null value to compare.
	 */
	public PoisFragment() {
		viewMode = ViewMode.LIST;
		filter = new PoiFilter();
		defaultFilter = new PoiFilter();
		loadState = PoisContent.LoadState.LOADING;
		page = 0;
		searchTerm = "";
	}

	private void setSearchTerm(String searchTerm) {
		// An unchanged term returns without reloading; an empty term puts the fragment's title
		// back.
		if (this.searchTerm.equals(searchTerm)) {
			return ;
		}

		this.searchTerm = searchTerm;

		toolbar.setTitle(this.searchTerm.isEmpty() ? title : this.searchTerm);
		loadPois(0);
	}

	private void openSearch(boolean locationFocus) {
		startActivityForResult(SearchActivity.newIntent(getContext(), searchTerm, location, locationFocus), 2);
	}

	private void updateChildFragment() {
		Fragment fragment;

		fragment = getChildFragmentManager().findFragmentById(R.id.container);

		// Only a visible child that implements PoisContent is updated; a new child gets the same
		// values from showView's arguments.
		if (fragment != null && fragment.isVisible() && fragment instanceof PoisContent) {
			try {
				PoisContent content = (PoisContent) fragment;
				content.setPois(pois);
				content.setLoadState(loadState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadPois(int page) {
		PoiService service;
		String coordinates;
		Integer distance;

		this.page = page;

		if (call != null) {
			call.cancel();
		}

		if (page == 0) {
			pois = null;
		}

		// When earlier pages exist, the state stays CONTENT so the child keeps showing them while
		// the next page loads. On page 0 pois was just cleared, so the state is always LOADING.
		loadState = pois == null || pois.size() == 0 ? PoisContent.LoadState.LOADING : PoisContent.LoadState.CONTENT;

		updateChildFragment();

		coordinates = null;
		distance = null;

		if (location != null) {
			// Coordinates are sent as "lat,lng", for example "52.5,13.4", and a distance is sent
			// only along with them.
			coordinates = location.getLocation().latitude + "," + location.getLocation().longitude;
			distance = filter.getDistanceToKm();
		}

		service = ApiFactory.createService(getActivity(), PoiService.class);
		// The filter's sorting pair supplies two parameters; the filter params map and the page
		// number complete the query.
		call = service.search(ApiFactory.getLocaleTag(), categoryId, filter.getSorting().first, filter.getSorting().second, searchTerm, coordinates, distance, getFilterParams(), page);

		call.enqueue(this);
	}

	/**
	 * Replaces the child with a new list or map fragment built from the current results and state,
	 * and the button then offers the other mode. commitAllowingStateLoss lets the swap go through
	 * even after state has been saved.
	 */
	private void showView(ViewMode mode) {
		this.viewMode = mode;

		if (viewMode == ViewMode.MAP) {
			toggleViewButton.setText(R.string.pois_view_list);
			toggleViewButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list_black_20dp), null, null, null);

			getChildFragmentManager().beginTransaction().replace(R.id.container, PoisMapFragment.newInstance(pois, loadState)).commitAllowingStateLoss();
		} else {
			toggleViewButton.setText(R.string.pois_view_map);
			toggleViewButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_map_black_20dp), null, null, null);

			getChildFragmentManager().beginTransaction().replace(R.id.container, PoisListFragment.newInstance(pois, loadState, categoryId)).commitAllowingStateLoss();
		}
	}

	public static PoisFragment newInstance(String title, String categoryId) {
		Bundle args;
		PoisFragment fragment;

		args = new Bundle();
		args.putString("TITLE", title);
		args.putString("CATEGORY_ID", categoryId);

		fragment = new PoisFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public static PoisFragment newInstanceWithFilter(String title, String categoryId, PoiFilter filter) {
		Bundle args;
		PoisFragment fragment;

		args = new Bundle();
		args.putString("TITLE", title);
		args.putString("CATEGORY_ID", categoryId);
		args.putSerializable("FILTER", filter);

		fragment = new PoisFragment();

		fragment.setArguments(args);

		return fragment;
	}

	private void openFilter() {
		ArrayList<FilterEntity> categories = null;

		if (response != null) {
			categories = response.getCategories();
		}

		// Fewer than five categories are not offered. Null hides the category group in the filter
		// screen, which also receives the default filter for its reset item and whether a location
		// is set.
		if (categories == null || categories.size() < 5) {
			categories = null;
		}

		startActivityForResult(PoisFilterActivity.createIntent(getContext(), filter, defaultFilter, response == null ? null : response.getBrands(), categories, location != null), 1);
	}

	/**
	 * Uses the last known device position, shown as the current location; without one, location is
	 * cleared and the label hidden.
	 */
	private void updateCurrentLocation() {
		LatLng coordinates;

		coordinates = LocationProvider.getInstance().getLastLocation();

		if (coordinates != null) {
			location = new Address(getString(R.string.pois_current_location), coordinates, true);

			locationText.setText(location.getName());
			locationText.setVisibility(View.VISIBLE);
		} else {
			location = null;

			locationText.setVisibility(View.GONE);
		}
	}

	private void setFilter(PoiFilter filter) {
		// An equal filter returns without reloading. The button is drawn in the accent colour
		// whenever the new filter differs from a freshly built PoiFilter.
		if (this.filter.equals(filter)) {
			return ;
		}

		this.filter = filter;

		if (filter.equals(new PoiFilter())) {
			filterButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_light));
			filterButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_list_black_20dp), null, null, null);
		} else {
			filterButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
			filterButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_list_accent_20dp), null, null, null);
		}

		loadPois(0);
	}

	private void setLocation(Address location) {
		// Two nulls, or two addresses at the same coordinates, count as no change, so no reload
		// happens.
		if (this.location == null && location == null) {
			return ;
		}

		if (this.location != null && location != null && this.location.getLocation().equals(location.getLocation())) {
			return ;
		}

		this.location = location;

		if (location != null) {
			locationText.setText(location.getName());
			locationText.setVisibility(View.VISIBLE);
		} else {
			// Clearing the searched place falls back to the device position.
			updateCurrentLocation();
		}

		loadPois(0);
	}

	@Override
	public void onItemClick(Object item) {
		Object listener = null;

		// The click goes to the parent fragment if it listens, otherwise to the activity, and is
		// dropped if neither does.
		if (getParentFragment() instanceof OnItemClickListener) {
			listener = getParentFragment();
		} else if (getActivity() instanceof OnItemClickListener) {
			listener = getActivity();
		}

		if (listener == null) {
			return ;
		}

		((OnItemClickListener) listener).onItemClick(item);
	}

	@Override
	public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
		if (response.isSuccessful()) {
			this.response = response.body();

			// Results are appended, so successive pages build one growing list.
			if (this.response != null && this.response.getResults() != null && this.response.getResults().size() > 0) {
				if (pois == null) {
					pois = new ArrayList<>();
				}

				pois.addAll(this.response.getResults());
			}

			if (pois != null && pois.size() > 0) {
				// Every result is stamped with this fragment's category id.
				for (Poi poi : pois) {
					poi.setCategory(categoryId);
				}

				loadState = PoisContent.LoadState.CONTENT;

				// The controls fade in the first time results arrive, and they stay visible
				// afterwards.
				if (controlsLayout.getVisibility() == View.GONE) {
					controlsLayout.setAlpha(0f);
					controlsLayout.setVisibility(View.VISIBLE);
					controlsLayout.animate()
							.alpha(1f)
							.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
							.start();
				}
			} else {
				// An empty first page sets EMPTY; an empty later page leaves the earlier results
				// and CONTENT in place.
				pois = null;
				loadState = PoisContent.LoadState.EMPTY;
			}
		} else {
			// A non-success HTTP status drops the loaded pages and the last response.
			this.response = null;
			pois = null;
			loadState = PoisContent.LoadState.SERVER_ERROR;
		}

		updateChildFragment();
	}

	@Override
	public boolean isActive() {
		Fragment fragment;

		fragment = getChildFragmentManager().findFragmentById(R.id.container);

		// Active only if the current child reports itself active.
		if (fragment instanceof StateCheck) {
			return ((StateCheck) fragment).isActive();
		}

		return false;
	}

	@Override
	public void onFailure(Call<SearchResponse> call, Throwable t) {
		// When the call was cancelled, the state and child view are left unchanged.
		if (call.isCanceled()) {
			return ;
		}

		// Any other failure is treated as a network problem and drops every loaded page.
		t.printStackTrace();

		response = null;
		pois = null;
		loadState = PoisContent.LoadState.NO_NETWORK;

		updateChildFragment();
	}

	protected void reloadPois() {
		// A failed load dropped the earlier pages too, so the retry starts over from the first.
		loadPois(0);
	}

	protected void loadNextPage() {
		// Appends the following page to pois through onResponse.
		loadPois(page + 1);
	}

	/**
	 * Keys are numbered across all groups. Two brands and one category give f[0]=brand:a,
	 * f[1]=brand:b and f[2]=category:c.
	 */
	public Map<String, String> getFilterParams() {
		int i;
		Map<String, String> params;

		i = 0;
		params = new HashMap<>();

		if (filter.getBrandIds() != null) {
			for (String id : filter.getBrandIds()) {
				params.put("f[" + (i++) + "]", "brand:" + id);
			}
		}

		if (filter.getCategoryIds() != null) {
			for (String id : filter.getCategoryIds()) {
				params.put("f[" + (i++) + "]", "category:" + id);
			}
		}

		if (filter.getProductIds() != null) {
			for (String id : filter.getProductIds()) {
				params.put("f[" + (i++) + "]", "products:" + id);
			}
		}

		// Every vote value at or above the minimum rating is sent. A minimum of 3 with the values
		// "2", "3" and "4" adds votes:3 and votes:4. Nothing is sent before a response has
		// supplied the vote values.
		if (filter.getMinRating() > 0 && response != null && response.getVotes() != null) {
			for (FilterEntity entity : response.getVotes()) {
				if (Float.parseFloat(entity.getValue()) >= filter.getMinRating()) {
					params.put("f[" + (i++) + "]", "votes:" + entity.getValue());
				}
			}
		}

		return params;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A search result can change both the term and the location, and each change may start a
		// load; every new load cancels the one before it, so the last one stands.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("FILTER")) {
			setFilter((PoiFilter) data.getSerializableExtra("FILTER"));
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			setSearchTerm(data.getStringExtra("SEARCH_TERM"));
			setLocation((Address) data.getSerializableExtra("LOCATION"));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.toolbar:
			case R.id.text_view_location:
				// The location label opens the search screen with the location field in focus.
				openSearch(view.getId() == R.id.text_view_location);
				break;

			case R.id.button_filter:
				openFilter();
				break;

			case R.id.button_toggle_view:
				showView(viewMode == ViewMode.LIST ? ViewMode.MAP : ViewMode.LIST);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pois_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling here keeps a callback from arriving after the fragment is destroyed.
		if (call != null) {
			call.cancel();
		}
	}

	@Subscribe
	public void onLocationChangeEvent(LocationChangedEvent event) {
		// Events are acted on only while location is null; once updateCurrentLocation finds
		// coordinates, location is set and later events are ignored.
		if (this.location == null) {
			updateCurrentLocation();
			loadPois(0);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search:
				openSearch(false);
				return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the register call in onResume, so events are handled only while the fragment
		// is resumed.
		EventBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		EventBus.register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		title = getArguments().getString("TITLE");
		categoryId = getArguments().getString("CATEGORY_ID");

		// A FILTER argument becomes the working filter, and a clone of it becomes the default that
		// reset restores.
		if (getArguments().containsKey("FILTER")) {
			filter = (PoiFilter) getArguments().getSerializable("FILTER");
			defaultFilter = filter.clone();
		}

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.menu_pois);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back pops the parent fragment's back stack when nested, and finishes the
				// activity otherwise.
				if (getParentFragment() != null) {
					getParentFragment().getChildFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
		toolbar.setOnMenuItemClickListener(this);
		toolbar.setTitle(title);
		toolbar.setOnClickListener(this);

		locationText = toolbar.findViewById(R.id.text_view_location);
		locationText.setOnClickListener(this);

		controlsLayout = view.findViewById(R.id.layout_controls);

		filterButton = view.findViewById(R.id.button_filter);
		filterButton.setOnClickListener(this);

		toggleViewButton = view.findViewById(R.id.button_toggle_view);
		toggleViewButton.setOnClickListener(this);

		// A child that already exists after recreation is kept rather than replaced.
		if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
			showView(viewMode);
		}

		updateCurrentLocation();

		// Without a location the sort is switched to rating; the filter screen also hides the
		// distance option in that case.
		if (this.location == null) {
			this.filter.setSortMethod(PoiFilter.SortMethod.RATING);
		}

		loadPois(0);
	}
}
