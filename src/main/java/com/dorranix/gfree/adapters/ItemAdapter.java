/*
 * Base for the list adapters: it holds an in-memory list of Identifiable items and one optional
 * click listener, and tells RecyclerView about each change. Subclasses only create and bind rows,
 * reading items through getItems() and the listener through the package-private getListener().
 */
package com.dorranix.gfree.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.models.Identifiable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    private List<Identifiable> items = new ArrayList<>();

    public ItemAdapter() {
        // Stable ids let RecyclerView match rows by identity across notifyDataSetChanged;
        // getItemId supplies them.
        setHasStableIds(true);
    }

    public void addItem(Identifiable item) {
        items.add(item);
        // The new item always lands at the end, so its index is size - 1.
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(List<? extends Identifiable> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        // The count is taken before clearing so the removal covers every old row; an empty list
        // sends a zero-length range.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the notify calls.
     */
    public List<Identifiable> getItems() {
        return items;
    }

    OnItemClickListener getListener() {
        return listener;
    }

    public void removeItemAt(int position) {
        // A negative position, such as the -1 indexOf gives for an item not in the list, is
        // ignored; a position at or past the size still throws.
        if (position > -1) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItem(Identifiable item) {
        removeItemAt(items.indexOf(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Stable ids are derived from the item's own id
    @Override
    public long getItemId(int position) {
        Identifiable item = getItems().get(position);
        if (item != null) {
            // getId() must not be null here; its hashCode becomes the row id.
            return item.getId().hashCode();
        }
        return RecyclerView.NO_ID;
    }

    public void replaceItems(List<? extends Identifiable> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
