/*
 * Builds map marker icons for Poi clusters and for single Pois, drawing an inflated layout over
 * the ic_marker drawable with one shared IconGenerator. Clusters use the map_cluster_item layout;
 * a single Poi uses map_poi_item with its placeholder image, and its title goes on the marker.
 * Because the generator is shared, each render call sets its background and content view again
 * before making the icon.
 */
package com.dorranix.gfree.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Poi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class PoiClusterRenderer extends DefaultClusterRenderer<Poi> {

    private Drawable markerIcon;

    private Context context;

    private IconGenerator iconGenerator;

    public PoiClusterRenderer(Context context, GoogleMap map, ClusterManager<Poi> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

        // One generator serves every marker, so its state is reset in each render call.
        iconGenerator = new IconGenerator(context);
        markerIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_marker);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Poi> cluster, MarkerOptions markerOptions) {
        iconGenerator.setBackground(markerIcon);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.map_cluster_item, null, false);
        iconGenerator.setContentView(v);
        iconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
    }

    @Override
    protected void onBeforeClusterItemRendered(Poi item, MarkerOptions markerOptions) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.map_poi_item, null, false);

        ImageView image = v.findViewById(R.id.amu_image);
        // getPlaceholder is used as a drawable resource id.
        image.setImageDrawable(ContextCompat.getDrawable(context, item.getPlaceholder()));

        iconGenerator.setBackground(markerIcon);
        iconGenerator.setContentView(v);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        // The marker title is the text shown in the marker's info window.
        markerOptions.title(item.getTitle());
        // super.onBeforeClusterItemRendered runs only after the icon and title are set on markerOptions.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }
}
