package com.dorranix.gfree.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Poi;

/**
 * Renders Poi markers and cluster markers as bitmaps built from inflated layouts through the
 * single shared iconGenerator.
 */
public class PoiClusterRenderer extends b.b.c.a.f.e.b_2<Poi> {

    private Drawable markerIcon;

    private Context context;

    private com.google.maps.android.ui.b_2 iconGenerator;

    public PoiClusterRenderer(Context context, com.google.android.gms.maps.c_2 map, b.b.c.a.f.c_2<Poi> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

        // The generator and marker icon are created once here and reused for every marker.
        iconGenerator = new com.google.maps.android.ui.b_2(context);
        markerIcon = a.h.e.a_2.f(this.context, R.drawable.ic_marker);
    }

    @Override
    protected void G(b.b.c.a.f.a_2<Poi> cluster, com.google.android.gms.maps.model.d_2 markerOptions) {
        // iconGenerator is shared by both render methods, so each one sets the icon and content
        // view again before producing a bitmap.
        iconGenerator.e(markerIcon);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.map_cluster_item, null, false);
        iconGenerator.g(v);
        iconGenerator.d(String.valueOf(cluster.c()));
        markerOptions.p(com.google.android.gms.maps.model.b_2.a(iconGenerator.c()));
    }

    @Override
    protected void F(Poi item, com.google.android.gms.maps.model.d_2 markerOptions) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.map_poi_item, null, false);

        // The item's placeholder drawable goes into the amu_image view of the inflated layout.
        ImageView image = v.findViewById(R.id.amu_image);
        image.setImageDrawable(a.h.e.a_2.f(context, item.getPlaceholder()));

        iconGenerator.e(markerIcon);
        iconGenerator.g(v);

        markerOptions.p(com.google.android.gms.maps.model.b_2.a(iconGenerator.c()));
        markerOptions.w(item.getTitle());
        // super.F runs only after the icon and title are set on markerOptions.
        super.F(item, markerOptions);
    }
}
