/*
 * Shows Product items in the product_list_item row with title, category name and a thumbnail, and
 * reports taps to the listener held by ItemAdapter. Unlike ProductAdapter, it checks for a missing
 * image URL itself and sets the placeholder directly instead of passing null to Picasso.
 */
package com.dorranix.gfree.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.models.ProductCategory;

public class ProductListAdapter extends ItemAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = (Product) getItems().get(position);

        ProductListViewHolder viewHolder = (ProductListViewHolder) holder;
        viewHolder.setTitle(product.getTitle());
        // A product without a teaser image passes null, so loadImage falls back to the
        // placeholder.
        viewHolder.loadImage(product.getTeaserImage() != null ? product.getTeaserImage().getThumbnailUrl() : null);
        // A product without a category clears the text of a reused row.
        viewHolder.setCategory(product.getCategory());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.product_list_item, parent, false);
        return new ProductListViewHolder(view);
    }

    private class ProductListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView categoryView;
        private ImageView imageView;

        private ProductListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.text_view_title);
            categoryView = itemView.findViewById(R.id.text_view_category);
            imageView = itemView.findViewById(R.id.image_view);
        }

        /**
         * Only the category's name is shown; null clears it.
         */
        private void setCategory(ProductCategory category) {
            categoryView.setText(category != null ? category.getName() : null);
        }

        private void loadImage(String imageUrl) {
            // Only a non-null URL goes to Picasso; its placeholder also covers the time the
            // download takes.
            if (imageUrl != null) {
                RequestCreator request = Picasso.get().load(imageUrl);
                request.fit();
                // centerInside keeps the whole picture visible inside the fitted bounds, without
                // cropping.
                request.centerInside();
                request.placeholder(R.drawable.ic_product_placeholder);
                request.into(imageView);
            } else {
                // Setting the resource directly replaces a reused row's old picture.
                imageView.setImageResource(R.drawable.ic_product_placeholder);
            }
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // The tapped Product is read at the current adapter position, so it stays right after
            // earlier rows are inserted or removed.
            if (getListener() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                getListener().onItemClick(getItems().get(getAdapterPosition()));
            }
        }
    }
}
