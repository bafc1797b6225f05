// Stand-in for android-maps-utils' DefaultClusterRenderer: puts one marker on the map for each
// cluster, made by the two onBefore…Rendered hooks (a lone item gets an item marker).
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> markers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * Leaves the options bare, where the library's renderer gives a cluster a bubble icon showing
     * its item count.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Replaces this renderer's markers on the map with one for each cluster. */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        for (Cluster<T> cluster : clusters) {
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
            // Any two items or more make a cluster marker, where the library's default draws
            // clusters of fewer than four items as separate item markers.
            if (cluster.getSize() == 1) {
                onBeforeClusterItemRendered(cluster.getItems().iterator().next(), options);
            } else {
                onBeforeClusterRendered(cluster, options);
            }
            markers.put(map.addMarker(options), cluster);
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return markers.get(marker);
    }
}
