/*
 * Binds Suggestion items from the ItemAdapter base list to rows inflated from suggestion_item,
 * showing each one's getSuggestion text. A tapped row's Suggestion goes to the registered
 * OnItemClickListener, and setItems and clearItems pass straight to the base class's replaceItems
 * and clear.
 */
package com.dorranix.gfree.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.ItemAdapter;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.models.Suggestion;

import java.util.List;

/**
 * Shows the place suggestions of AddressPickActivity, one text row each.
 */
public class SuggestionAdapter extends ItemAdapter {
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Suggestion> items) {
        replaceItems(items);
    }

    public void clearItems() {
        clear();
    }

    /**
     * The root view of suggestion_item must be a TextView, since the whole item view is cast to
     * one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(((Suggestion) getItems().get(position)).getSuggestion());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
        // needs no view lookups.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) { };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows moved since binding report the right
                // item. Clicks during a pending layout change (NO_POSITION), or with no listener
                // set, do nothing.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getItems().get(holder.getAdapterPosition()));
                }
            }
        });
        return holder;
    }
}
