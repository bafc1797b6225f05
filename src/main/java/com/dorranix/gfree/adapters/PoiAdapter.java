/*
 * Binds Poi items to rows showing title, rating, image, review count, favourite mark, address and
 * distance from the device. Favourite state comes from an optional CacheManager; the no-argument
 * constructor leaves it null, and then no row shows the mark. Distance uses the last location held
 * by the LocationProvider singleton at bind time, so a row's distance changes only when the row is
 * bound again. Taps report the Poi to the listener held by ItemAdapter.
 */
package com.dorranix.gfree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.managers.CacheManager;
import com.dorranix.gfree.managers.LocationProvider;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.util.DistanceFormat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PoiAdapter extends ItemAdapter {
    private CacheManager cacheManager;

    public PoiAdapter() {
    }

    public PoiAdapter(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiViewHolder viewHolder = (PoiViewHolder) holder;
        Poi poi = (Poi) getItems().get(position);

        viewHolder.setTitle(poi.getTitle());
        viewHolder.setRating(poi.getRating());
        viewHolder.loadImage(poi.getImageUrl(), poi.getPlaceholder());
        viewHolder.setReviewCount(poi.getCommentCount());
        // The favourite lookup is keyed by category plus internal id; without a CacheManager the
        // result is always false.
        viewHolder.setFavorite(cacheManager != null && cacheManager.isFavorite(poi.getCategory(), poi.getInternalId()));

        // Both parts are needed: city "Rome" and country "IT" give "Rome (IT)", while a missing
        // part hides the address line.
        if (poi.getCity() != null && poi.getCountry() != null) {
            viewHolder.setAddress(poi.getCity() + " (" + poi.getCountry() + ")");
        } else {
            viewHolder.setAddress(null);
        }

        // A device with no location fix yet gives a null last location, and then the distance line
        // is hidden, as it is for a Poi without a position.
        if (poi.getPosition() != null && LocationProvider.getInstance().getLastLocation() != null) {
            viewHolder.setDistance(poi.getDistanceTo(LocationProvider.getInstance().getLastLocation()));
        } else {
            viewHolder.setDistance(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.poi_item, parent, false);
        return new PoiViewHolder(view);
    }

    private class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView addressView;
        private RatingBar ratingBar;
        private ImageView imageView;
        private TextView distanceView;
        private TextView reviewsView;
        private View favoriteView;

        private PoiViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.text_view_title);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            imageView = itemView.findViewById(R.id.image_view);
            distanceView = itemView.findViewById(R.id.text_view_distance);
            addressView = itemView.findViewById(R.id.text_view_address);
            reviewsView = itemView.findViewById(R.id.text_view_reviews);
            favoriteView = itemView.findViewById(R.id.image_view_favorite);
        }

        /**
         * Null hides the view and leaves its old text.
         */
        private void setAddress(String address) {
            if (address != null) {
                this.addressView.setText(address);
                this.addressView.setVisibility(View.VISIBLE);
            } else {
                this.addressView.setVisibility(View.GONE);
            }
        }

        private void setReviewCount(int comments) {
            Context context = reviewsView.getContext();
            // Only exactly one review picks the singular string; 0 and 2 or more use the other
            // form, and the count also fills the format argument.
            @StringRes int format = comments == 1
                    ? R.string.pois_review_count_one
                    : R.string.pois_review_count_other;
            reviewsView.setText(context.getString(format, comments));
        }

        /**
         * Boxed Float so that null can mean no distance is known; the text itself comes from
         * DistanceFormat.
         */
        private void setDistance(Float meters) {
            if (meters != null) {
                distanceView.setText(DistanceFormat.formatDistance(meters));
                distanceView.setVisibility(View.VISIBLE);
            } else {
                distanceView.setVisibility(View.GONE);
            }
        }

        private void setFavorite(boolean favorite) {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout is the same
            // whether or not the place is a favourite.
            favoriteView.setVisibility(favorite ? View.VISIBLE : View.INVISIBLE);
        }

        private void loadImage(String imageUrl, @DrawableRes int placeholder) {
            // With no URL the placeholder is set directly, which also replaces whatever picture a
            // reused row showed.
            if (imageUrl == null) {
                imageView.setImageResource(placeholder);
                return;
            }

            RequestCreator request = Picasso.get().load(imageUrl);
            // The same placeholder shows while the download runs.
            request.placeholder(placeholder);
            request.fit();
            request.centerCrop();
            request.into(imageView);
        }

        private void setRating(float rating) {
            ratingBar.setRating(rating);
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // Taps on a row without a position, or with no listener set, are ignored.
            if (getListener() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                getListener().onItemClick(getItems().get(getAdapterPosition()));
            }
        }
    }
}
