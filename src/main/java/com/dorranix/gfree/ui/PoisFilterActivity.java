/*
 * Lets the user edit a copy of the point-of-interest filter and hand it back to the caller.
 * createIntent packs the filter, its default, the brand and category options and whether a
 * location is set, and onCreate unpacks them. onCreate then builds one switch per brand, and
 * updateViews pushes the filter's values into the controls. Each listener writes user changes
 * straight into the working filter, while categories are edited in a separate picker whose answer
 * returns through onActivityResult. The apply menu item returns the filter as the FILTER extra
 * with RESULT_OK; the close icon finishes without setting a result.
 */
package com.dorranix.gfree.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;
import com.dorranix.gfree.util.DistanceFormat;
import com.dorranix.gfree.models.PoiFilter;
import com.dorranix.gfree.models.SearchResponse.FilterEntity;

import java.util.ArrayList;

public class PoisFilterActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Toolbar.OnMenuItemClickListener, RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener {

	private View categoriesGroup;
	private View distanceLayout;
	/**
	 * True when the caller has a location; it decides whether the distance slider and the distance
	 * sort option are shown.
	 */
	private boolean locationFiltered;
	/**
	 * Filter restored by the reset menu item, read only from the DEFAULT_FILTER extra.
	 */
	private PoiFilter defaultFilter;
	private TextView categoriesLabel;
	private SeekBar distanceBar;
	private TextView distanceText;
	private View distanceSortOption;
	/**
	 * Working filter that every control edits and that applyFilter returns.
	 */
	private PoiFilter filter;
	private RatingBar ratingBar;
	private RadioGroup sortingGroup;
	/**
	 * Brand and category options offered for selection; when null or empty, the matching group is
	 * hidden.
	 */
	private ArrayList<FilterEntity> brands;
	private ArrayList<FilterEntity> categories;
	private LinearLayout brandsContainer;
	private View brandsGroup;

	/**
	 * Inflates one switch into brandsContainer and checks it from the working filter. The label
	 * drops anything between angle brackets, so "<b>Foo</b>" shows "Foo". The brand id is kept as
	 * the tag so that updateViews and the listener can recover it.
	 */
	private void addBrandSwitch(FilterEntity brand) {
		final SwitchCompat brandSwitch = (SwitchCompat) LayoutInflater.from(this).inflate(R.layout.filter_item_switch, brandsContainer, false);
		brandSwitch.setShowText(false);
		brandSwitch.setText(brand.getName().replaceAll("\\<[^>]*>",""));
		brandSwitch.setChecked(filter.hasBrandId(brand.getId()));
		brandSwitch.setTag(brand.getId());

		brandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				String id;
				ArrayList<String> ids;

				ids = filter.getBrandIds();

				// A null id list is read as every brand, so it is expanded to the full list first;
				// unchecking one of three brands then leaves the other two.
				if (ids == null) {
					ids = new ArrayList<>();

					for (FilterEntity brand : brands) {
						ids.add(brand.getId());
					}
				}

				id = compoundButton.getTag().toString();

				// The contains check keeps an id from being added twice when a switch is set
				// checked again.
				if (checked && !ids.contains(id)) {
					ids.add(id);
				} else if (!checked) {
					ids.remove(id);
				}

				// Written back because the list may be a newly built one.
				filter.setBrandIds(ids);
			}
		});

		brandsContainer.addView(brandSwitch);

		brandsGroup.setVisibility(View.VISIBLE);
	}

	private void applyFilter() {
		Intent intent;

		intent = new Intent();
		intent.putExtra("FILTER", filter);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Uses the same extra keys that onCreate reads; the filters and lists travel serialized.
	 */
	public static Intent createIntent(Context context, PoiFilter filter, PoiFilter defaultFilter, ArrayList<FilterEntity> brands, ArrayList<FilterEntity> categories, boolean locationFiltered) {
		Intent intent = new Intent(context, PoisFilterActivity.class);

		intent.putExtra("FILTER", filter);
		intent.putExtra("DEFAULT_FILTER", defaultFilter);
		intent.putExtra("BRANDS", brands);
		intent.putExtra("CATEGORIES", categories);
		intent.putExtra("LOCATION_FILTERED", locationFiltered);

		return intent;
	}

	private void addBrandSwitches() {
		if (brands == null || brands.size() == 0) {
			brandsGroup.setVisibility(View.GONE);
			return ;
		}

		for (FilterEntity brand : brands) {
			addBrandSwitch(brand);
		}
	}

	private void updateCategoriesVisibility() {
		if (categories != null && categories.size() > 0) {
			categoriesGroup.setVisibility(View.VISIBLE);
		} else {
			categoriesGroup.setVisibility(View.GONE);
		}

		updateCategoriesText();
	}

	private void resetFilter() {
		// Resetting replaces the working filter with a clone of defaultFilter and redraws every
		// control from it. The brand switches write back while they are redrawn, so the clone is
		// taken again afterwards.
		this.filter = defaultFilter.clone();

		updateViews();
		this.filter = defaultFilter.clone();
	}

	/**
	 * A null id list, or one holding as many ids as there are categories, reads as all. With 8
	 * categories, 3 ids show the "some" text filled with 3, and 0 ids show "none".
	 */
	private void updateCategoriesText() {
		if (categories == null) {
			return ;
		}

		if (filter.getCategoryIds() == null || filter.getCategoryIds().size() == categories.size()) {
			categoriesLabel.setText(R.string.filter_categories_all);
		} else if (filter.getCategoryIds().size() == 0) {
			categoriesLabel.setText(R.string.filter_categories_none);
		} else {
			categoriesLabel.setText(getString(R.string.filter_categories_some, filter.getCategoryIds().size()));
		}
	}

	/**
	 * Copies the working filter into every control. Programmatic rating and progress changes reach
	 * their listeners with fromUser false and are ignored, so they do not write back. The brand
	 * switches have no such check.
	 */
	private void updateViews() {
		switch (filter.getSortMethod()) {
			case NAME:
				sortingGroup.check(R.id.radio_sorting_name);
				break;
			case RATING:
				sortingGroup.check(R.id.radio_sorting_rating);
				break;
			case DISTANCE:
				sortingGroup.check(R.id.radio_sorting_distance);
				break;
		}

		for (int i = 0; i < brandsContainer.getChildCount(); i++) {
			SwitchCompat brandSwitch = (SwitchCompat) brandsContainer.getChildAt(i);

			if (brandSwitch.getTag() != null) {
				brandSwitch.setChecked(filter.hasBrandId(brandSwitch.getTag().toString()));
			}
		}

		distanceSortOption.setVisibility(locationFiltered ? View.VISIBLE : View.GONE);
		ratingBar.setRating(filter.getMinRating());
		// The bar counts from zero, so its progress is the distance less MIN_DISTANCE;
		// onProgressChanged adds it back.
		distanceBar.setProgress(filter.getDistance() - PoiFilter.MIN_DISTANCE);
		distanceText.setText(filter.getDistance() + " " + DistanceFormat.getUnit());

		distanceLayout.setVisibility(locationFiltered ? View.VISIBLE : View.GONE);

		updateCategoriesText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the category picker started from onClick; its SELECTED_ITEMS list
		// replaces the category ids.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SELECTED_ITEMS")) {
			filter.setCategoryIds(data.getStringArrayListExtra("SELECTED_ITEMS"));

			updateCategoriesText();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		switch (id) {
			case R.id.radio_sorting_name:
				filter.setSortMethod(PoiFilter.SortMethod.NAME);
				break;
			case R.id.radio_sorting_rating:
				filter.setSortMethod(PoiFilter.SortMethod.RATING);
				break;
			case R.id.radio_sorting_distance:
				filter.setSortMethod(PoiFilter.SortMethod.DISTANCE);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.linear_layout_categories_group:
				startActivityForResult(MultiSelectActivity.createIntent(this, getString(R.string.filter_categories), categories, filter.getCategoryIds()), 1);
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the filter is saved; the brands, categories, default filter and location flag are
		// read from the intent again.
		outState.putSerializable("FILTER", filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pois_filter_activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.filter_title);
		toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		toolbar.inflateMenu(R.menu.menu_filter);
		toolbar.setOnMenuItemClickListener(this);

		sortingGroup = findViewById(R.id.radio_sorting);
		sortingGroup.setOnCheckedChangeListener(this);

		ratingBar = findViewById(R.id.rating_bar);
		ratingBar.setOnRatingBarChangeListener(this);

		distanceLayout = findViewById(R.id.linear_layout_distance);
		distanceText = findViewById(R.id.text_view_distance);
		distanceBar = findViewById(R.id.seek_bar_distance);
		distanceBar.setOnSeekBarChangeListener(this);
		distanceSortOption = findViewById(R.id.radio_sorting_distance);

		brandsGroup = findViewById(R.id.linear_layout_brands_group);
		brandsContainer = findViewById(R.id.linear_layout_brands);

		categoriesGroup = findViewById(R.id.linear_layout_categories_group);
		categoriesLabel = findViewById(R.id.linear_layout_categories_label);
		categoriesGroup.setOnClickListener(this);

		// A missing extra leaves the list null, which hides its group.
		if (getIntent().hasExtra("BRANDS")) {
			brands = (ArrayList<FilterEntity>) getIntent().getSerializableExtra("BRANDS");
		}

		if (getIntent().hasExtra("CATEGORIES")) {
			categories = (ArrayList<FilterEntity>) getIntent().getSerializableExtra("CATEGORIES");
		}

		// A recreated screen keeps the filter as the user left it.
		if (savedInstanceState != null) {
			filter = (PoiFilter) savedInstanceState.getSerializable("FILTER");
		} else if (getIntent().hasExtra("FILTER")) {
			filter = (PoiFilter) getIntent().getSerializableExtra("FILTER");
		} else {
			filter = new PoiFilter();
		}

		if (getIntent().hasExtra("DEFAULT_FILTER")) {
			this.defaultFilter = (PoiFilter) getIntent().getSerializableExtra("DEFAULT_FILTER");
		}

		locationFiltered = getIntent().getBooleanExtra("LOCATION_FILTERED", false);

		// The switches and the category group must exist before updateViews sets their state.
		addBrandSwitches();
		updateCategoriesVisibility();
		updateViews();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.apply:
				applyFilter();
				return true;

			case R.id.reset:
				resetFilter();
				return true;

		}

		// Items other than apply and reset are left unhandled.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		if (!fromUser) {
			return ;
		}

		// With progress 4 the distance becomes 4 + MIN_DISTANCE, and the label is redrawn with the
		// unit.
		filter.setDistance(value + PoiFilter.MIN_DISTANCE);
		distanceText.setText(filter.getDistance() + " " + DistanceFormat.getUnit());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
		if (!fromUser) {
			return ;
		}

		// The cast drops any fraction, so a rating of 3.5 is stored as 3.
		filter.setMinRating((int) value);
	}
}
