/*
 * Lists the POIs of a category and opens the details of a clicked one. The list fragment gets the
 * title, the category id and a filter from the intent, or an empty PoiFilter when none is passed.
 * Whether the layout has R.id.container_details decides the mode. With it, details replace the
 * side pane, which starts with a SelectContentFragment; without it, a PoiDetailsActivity is
 * started.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.models.PoiFilter;

public class PoisActivity extends FragmentActivity implements OnItemClickListener {
    public static Intent createIntent(Context context, String title, String categoryId) {
        Intent intent = new Intent(context, PoisActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", categoryId);
        return intent;
    }

    /**
     * Adds the filter on top of the plain intent; without it onCreate uses a new PoiFilter.
     */
    public static Intent createFilteredIntent(Context context, String title, String categoryId, PoiFilter filter) {
        Intent intent = createIntent(context, title, categoryId);
        intent.putExtra("FILTER", filter);
        return intent;
    }

    private void showPoiDetails(Poi poi) {
        if(findViewById(R.id.container_details) != null){
            // Show details fragment in case we are in multi-pane mode
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.container_details, PoiDetailsFragment.newInstance(poi));
            fragmentTransaction.commitAllowingStateLoss();
        }else{
            Intent intent = PoiDetailsActivity.createIntent(this, poi);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(Object item) {
        // Clicks on anything that is not a Poi are ignored.
        if(item instanceof Poi){
            showPoiDetails((Poi) item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pois_activity);

        String title = getIntent().getStringExtra("TITLE");
        String categoryId = getIntent().getStringExtra("CATEGORY_ID");
        PoiFilter poiFilter = getIntent().hasExtra("FILTER") ?
                (PoiFilter) getIntent().getSerializableExtra("FILTER") :
                new PoiFilter();

        // Do we need to first create the fragments?
        if(getSupportFragmentManager().findFragmentById(R.id.container) == null){
            // After recreation the fragment manager has already restored the list, so a new one is
            // created only on the first start.
            PoisFragment fragment = PoisFragment.newInstanceWithFilter(title, categoryId, poiFilter);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, "PoisListFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        // The placeholder goes in only when the pane exists and holds nothing, so a restored
        // details fragment is kept.
        if((findViewById(R.id.container_details) != null) &&
                getSupportFragmentManager().findFragmentById(R.id.container_details) == null){
            SelectContentFragment fragment = new SelectContentFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_details, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
