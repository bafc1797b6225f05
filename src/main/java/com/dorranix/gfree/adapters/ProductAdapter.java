/*
 * Shows Product items as a title plus a thumbnail of the product's teaser image, using the
 * product_item layout, and reports taps to the listener held by ItemAdapter.
 */
package com.dorranix.gfree.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Product;

public class ProductAdapter extends ItemAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = (Product) getItems().get(position);

        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        viewHolder.setTitle(product.getTitle());
        // Without a teaser image the null URL shows the placeholder, so a reused row drops the
        // previous product's picture.
        viewHolder.loadImage(product.getTeaserImage() != null ? product.getTeaserImage().getThumbnailUrl() : null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.product_item, parent, false);
        return new ProductViewHolder(view);
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView imageView;

        private ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            // This layout's title view has the id text_view, not the text_view_title the other row
            // layouts use.
            titleView = itemView.findViewById(R.id.text_view);
            imageView = itemView.findViewById(R.id.image_view);
        }

        private void loadImage(String imageUrl) {
            // The URL is passed to Picasso even when null, so the placeholder set below is what a
            // product without a teaser image shows.
            RequestCreator request = Picasso.get().load(imageUrl);
            request.fit();
            // centerInside() scales the whole picture into the fitted bounds without cropping, so
            // wide or tall product shots stay complete.
            request.centerInside();
            request.placeholder(R.drawable.ic_product_placeholder);
            request.into(imageView);
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // A tap reports the Product at the row's current position, skipped if the row has none
            // or no listener is set.
            if (getListener() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                getListener().onItemClick(getItems().get(getAdapterPosition()));
            }
        }
    }
}
