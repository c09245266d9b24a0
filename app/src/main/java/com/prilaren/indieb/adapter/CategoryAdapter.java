/*
 * Shows a list of Category entries as text rows in a RecyclerView and tracks one selected row
 * through the SelectableAdapter parent. Selection changes either from a tap on a row or from
 * selectCategory, and both paths call setSelectedPosition and then pass the position and category
 * to the shared listener. Row text comes from getDisplayNameByLanguage, and its color depends on
 * darkMode and on whether the position is selected.
 */
package com.prilaren.indieb.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.Category;

import java.util.List;

public class CategoryAdapter<T> extends SelectableAdapter<Category<T>> {

    private List<Category<T>> categories;
    private boolean darkMode = false;

    /**
     * Selects a row from code. A null list or an out-of-range position is ignored, and unlike a
     * tap, this path tells the listener even when the position is already selected.
     */
    public void selectCategory(int position) {
        if (categories == null || position < 0 || position >= categories.size()) {
            return;
        }
        setSelectedPosition(position);
        if (listener != null) {
            listener.onItemClicked(position, categories.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    public void setCategories(List<Category<T>> list) {
        // Keeps the caller's list object itself rather than a copy of it, then redraws every row.
        categories = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CategoryViewHolder) holder).bind(position, categories.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position, Category category) {
            if (darkMode) {
                // Selected text is white in dark mode and near-black in light mode, while
                // unselected text is a muted gray in both.
                nameView.setTextColor(Color.parseColor(isSelected(position) ? "#ffffff" : "#C7C7C7"));
            } else {
                nameView.setTextColor(Color.parseColor(isSelected(position) ? "#343434" : "#b3b3b3"));
            }
            nameView.setText(category.getDisplayNameByLanguage());
            // The click handler is set again on every bind, so its captured position and category
            // follow the row's latest binding.
            setClickListener(position, category);
        }

        private void setClickListener(int position, Category category) {
            itemView.setOnClickListener(v -> {
                // 相同处不重复刷新
                if (isSelected(position)) {
                    return;
                }
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onItemClicked(position, category);
                }
            });
        }
    }
}
