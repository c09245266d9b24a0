/*
 * Base for adapters that track one selected row by position, with -1 meaning none, and that hold
 * an OnItemSelectListener typed to the item class.
 */
package com.prilaren.indieb.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter{

    protected int selectedPosition = -1;

    protected OnItemSelectListener<T> listener;

    public void setSelectedPosition(int position) {
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        // Rebinds both the old and the new row so the highlight moves.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(position);
    }

    public boolean isSelected(int position) {
        return selectedPosition == position;
    }

    public void setListener(OnItemSelectListener<T> listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener<T> {
        void onSelectionChanged(int position);

        void onItemClicked(int position, T t);
    }
}
