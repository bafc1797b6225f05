/*
 * Shows a list of Image items as Picasso-loaded thumbnails, in one of two row layouts chosen by
 * the ImageSize given to the constructor. The size is fixed for the adapter's life, so every row
 * it creates uses the same layout. Binding passes only the thumbnail URL to the holder, and a tap
 * hands the row's Image to the listener held by ItemAdapter.
 */
package com.dorranix.gfree.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Image;

public class ImageAdapter extends ItemAdapter {
    /**
     * Set once in the constructor and read by onCreateViewHolder for every new row.
     */
    private ImageSize size;

    public ImageAdapter(ImageSize size) {
        this.size = size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Image image = (Image) getItems().get(position);

        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        viewHolder.loadImage(image.getThumbnailUrl());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        int layout;

        // Only LARGE picks the large layout; SMALL, and a null size too, fall through to
        // image_item_small.
        if (size == ImageSize.LARGE) {
            inflater = LayoutInflater.from(parent.getContext());
            layout = R.layout.image_item_large;
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            layout = R.layout.image_item_small;
        }

        View view = inflater.inflate(layout, parent, false);
        return new ImageViewHolder(view);
    }

    public enum ImageSize {
        SMALL,
        LARGE
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        private ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.image_view);
        }

        private void loadImage(String imageUrl) {
            // fit() scales the bitmap to the ImageView's laid-out size and centerCrop() fills
            // those bounds, cutting off the overflow; into() also cancels any earlier request
            // still bound to this reused view.
            RequestCreator request = Picasso.get().load(imageUrl);
            request.fit();
            request.centerCrop();
            request.into(imageView);
        }

        @Override
        public void onClick(View v) {
            // Guarded like the other adapters: no listener or a row without a position ignores the
            // tap.
            if (getListener() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                getListener().onItemClick(getItems().get(getAdapterPosition()));
            }
        }
    }
}
