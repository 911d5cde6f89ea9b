/*
 * Keeps a list of rows owned by the adapter and maps each RecyclerView callback onto it.
 * Subclasses give the view type for each item and build the holders, and each row binds itself
 * through its holder's bindData.
 */
package com.calnelor.cloudgame.refresh;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

/**
 * A list's rows bound to their view holders.
 */
public abstract class RecycleViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<T> items = new ArrayList<>();

    public abstract int getItemType(T item);

    public abstract BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getItemType(items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Copies the given list's elements into the rows, so later changes to the caller's list do not
     * show here; a null list throws from addAll.
     */
    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void appendItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item equal to the given one; a missing item leaves the rows as they
     * are but still redraws the whole list.
     */
    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }
}
