/*
 * Shows POIs as clustered markers on a Google map, as the map counterpart of the list content
 * inside PoisFragment. The map arrives asynchronously: onViewCreated requests it, and onMapReady
 * then sets up the UI and the cluster manager, turns on the my-location layer if permission was
 * already granted, and shows the items stored in the arguments. Until the cluster manager exists,
 * setPois writes into the argument bundle, so items pushed early are picked up when the map is
 * ready. Tapping a cluster zooms to its items; tapping a single POI forwards it to the parent when
 * the parent implements OnItemClickListener.
 */
package com.dorranix.gfree.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.misc.PoiClusterRenderer;
import com.dorranix.gfree.models.Poi;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;

public class PoisMapFragment
        extends SupportMapFragment
        implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        ClusterManager.OnClusterClickListener<Poi>, ClusterManager.OnClusterItemClickListener<Poi>, PoisFragment.PoisContent {

    private GoogleMap map;
    private ClusterManager<Poi> clusterManager;

    /**
     * Never asks for permission itself: without fine location permission it returns and the
     * my-location layer stays off.
     */
    private void enableMyLocation() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Returns before storing anything, so map and clusterManager both stay null.
        if (googleMap == null) {
            return;
        }

        this.map = googleMap;

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(false);

        map.setOnCameraIdleListener(this);

        // The cluster manager must exist before the arguments are loaded. Otherwise setPois would
        // write the items back into the bundle instead of placing them on the map.
        setupClusterManager();
        enableMyLocation();
        loadItemsFromArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The map is only available from onMapReady, which runs after this request completes.
        getMapAsync(this);
    }

    /**
     * Sets pois to the cluster manager. Before the map is ready they replace the argument items,
     * which onMapReady shows.
     */
    @Override
    public void setPois(ArrayList<Poi> items) {

        // A null list is ignored, so whatever items are already shown stay in place.
        if (items == null) {
            return;
        }

        // Before onMapReady, the list replaces the bundle entry; loadItemsFromArguments reads that
        // entry once the map exists.
        if (clusterManager == null) {

            getArguments().putSerializable("ITEMS", items);

        } else {

            // Clears before adding so the call replaces the items instead of appending. cluster()
            // then re-renders the markers for the new set.
            clusterManager.clearItems();
            clusterManager.addItems(items);
            clusterManager.cluster();
        }
    }

    @Override
    public void setLoadState(LoadState state) {
    }

    /**
     * Re-clusters after each camera move, so clusters split or merge to match the new zoom.
     */
    @Override
    public void onCameraIdle() {

        clusterManager.cluster();
    }

    @Override
    public boolean onClusterItemClick(Poi poi) {

        if (getParentFragment() instanceof OnItemClickListener) {
            ((OnItemClickListener) getParentFragment()).onItemClick(poi);
        }

        // Returning true marks the click as handled by this fragment.
        return true;
    }

    @Override
    public boolean onClusterClick(Cluster<Poi> cluster) {

        // zoom to cluster items
        moveCameraToBounds(cluster.getItems(), true);

        // Returning true marks the click as handled by this fragment.
        return true;
    }

    /**
     * A null or empty collection leaves the camera unchanged, since the bounds builder needs at
     * least one position.
     */
    private void moveCameraToBounds(Collection<? extends ClusterItem> items, boolean moveAnimated) {

        if (items == null || items.isEmpty()) {
            return;
        }

        // build bounds and padding
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                boundsOf(items),
                getResources().getDimensionPixelSize(R.dimen.map_cluster_bounds_padding));

        // Cluster taps animate the camera, while the first load from the arguments jumps to the
        // bounds without animation.
        if (moveAnimated) {

            map.animateCamera(update);

        } else {

            map.moveCamera(update);
        }
    }

    /**
     * Builds the smallest bounds that contain every item position. For example, items at (1, 1)
     * and (3, 2) give a southwest corner of (1, 1) and a northeast corner of (3, 2). Callers must
     * pass at least one item.
     */
    private static LatLngBounds boundsOf(Collection<? extends ClusterItem> items) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (ClusterItem item : items) {

            builder.include(item.getPosition());
        }

        return builder.build();
    }

    /**
     * Needs map to be set already. Routing the map's marker clicks to the manager is what makes
     * the cluster and item click listeners fire.
     */
    private void setupClusterManager() {

        clusterManager = new ClusterManager<Poi>(getContext(), map);
        clusterManager.setRenderer(new PoiClusterRenderer(getContext(), map, clusterManager));
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);

        map.setOnMarkerClickListener(clusterManager);
    }

    /**
     * Runs from onMapReady, after the cluster manager exists, so setPois puts the items straight
     * on the map. The camera is then fitted to those items. setLoadState is a no-op in this
     * fragment.
     */
    private void loadItemsFromArguments() {

        if (getArguments() == null) {
            return;
        }

        ArrayList<Poi> items = (ArrayList<Poi>) getArguments().getSerializable("ITEMS");

        setPois(items);
        moveCameraToBounds(items, false);

        LoadState state = LoadState.values()[getArguments().getInt("STATE", 0)];

        setLoadState(state);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {

            FirebaseAnalytics
                    .getInstance(getActivity())
                    .setCurrentScreen(getActivity(), "POI Map", PoisMapFragment.class.getSimpleName());
        }
    }

    /**
     * Uses the same keys and ordinal encoding as the list fragment, but stores no category id.
     */
    public static PoisMapFragment newInstance(ArrayList<Poi> pois, LoadState state) {

        Bundle args = new Bundle();
        args.putSerializable("ITEMS", pois);
        args.putInt("STATE", state != null ? state.ordinal() : 0);

        PoisMapFragment fragment = new PoisMapFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
