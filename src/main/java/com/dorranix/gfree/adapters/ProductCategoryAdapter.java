/*
 * Shows ProductCategory items as a name and an oval thumbnail, using the product_category_item
 * layout, and reports taps to the listener held by ItemAdapter. A category without an image leaves
 * the thumbnail empty rather than showing a placeholder.
 */
package com.dorranix.gfree.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.ProductCategory;

public class ProductCategoryAdapter extends ItemAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductCategoryViewHolder viewHolder = (ProductCategoryViewHolder) holder;
        ProductCategory category = (ProductCategory) getItems().get(position);

        viewHolder.setTitle(category.getName());
        // A category with no image yields a null URL, which loadImage treats as no picture.
        viewHolder.loadImage(category.getImage() == null ? null : category.getImage().getThumbnailUrl());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.product_category_item, parent, false);
        return new ProductCategoryViewHolder(view);
    }

    private class ProductCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView imageView;

        private ProductCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.text_view_title);
            imageView = itemView.findViewById(R.id.image_view);
        }

        public void loadImage(@Nullable String imageUrl) {
            if (imageUrl == null) {
                // Clearing the drawable keeps a reused row from showing the previous category's
                // picture.
                imageView.setImageDrawable(null);
                return;
            }

            // A new oval transformation is built on every bind; oval(true) makes it draw the
            // bitmap as an ellipse inside its bounds rather than with rounded corners.
            RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
            builder.oval(true);
            Transformation transformation = builder.build();
            RequestCreator request = Picasso.get().load(imageUrl);
            request.fit();
            request.centerCrop();
            // Picasso applies custom transformations after fit and centerCrop, so the oval is cut
            // from the already cropped, view-sized bitmap.
            request.transform(transformation);
            request.into(imageView);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while the row has no adapter position or no listener is set.
            if (getListener() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                getListener().onItemClick(getItems().get(getAdapterPosition()));
            }
        }
    }
}
