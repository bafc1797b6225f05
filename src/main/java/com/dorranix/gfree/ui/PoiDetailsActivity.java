/*
 * Shows one POI full screen: a PoiDetailsFragment built from the Poi in the intent goes into the
 * window's content view, and the POI's title becomes the activity title.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorranix.gfree.models.Poi;

public class PoiDetailsActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, Poi poi) {
        Intent intent = new Intent(context, PoiDetailsActivity.class);
        intent.putExtra("POI", poi);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Poi poi = (Poi) getIntent().getSerializableExtra("POI");

        PoiDetailsFragment fragment = PoiDetailsFragment.newInstanceWithActivityFlag(poi, true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so a recreated activity swaps out the restored fragment instead
        // of stacking a second one.
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        setTitle(poi.getTitle());
    }
}
