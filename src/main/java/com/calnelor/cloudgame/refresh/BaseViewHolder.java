package com.calnelor.cloudgame.refresh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that binds one item of type T to its views.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data);
}
