/*
 * Shows each Category in the shared item list as a row from the category_item layout, with its
 * name and icon, and reports taps to the listener held by ItemAdapter. onCreateViewHolder inflates
 * a row and makes its holder the row's own click listener. onBindViewHolder reads the item at the
 * bound position, casts it to Category and pushes its name and icon into the holder.
 */
package com.dorranix.gfree.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Category;

public class CategoryAdapter extends ItemAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both casts assume every holder comes from onCreateViewHolder below and every list item
        // is a Category; any other Identifiable added through ItemAdapter fails here with a
        // ClassCastException.
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        Category category = (Category) getItems().get(position);

        viewHolder.setTitle(category.getName());
        viewHolder.setIcon(category.getIcon());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.text_view_title);
            iconView = itemView.findViewById(R.id.image_view);
        }

        /**
         * The int is a drawable resource id, handed straight to setImageResource.
         */
        public void setIcon(int id) {
            iconView.setImageResource(id);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or not yet
            // laid out, so this guard keeps a stale tap from indexing the list.
            if (getListener() != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                getListener().onItemClick(getItems().get(getAdapterPosition()));
            }
        }
    }
}
