/*
 * Fragment that shows two horizontal lists: filter categories and the effects of the clicked
 * category. onCreateView binds the views, fills the category adapter from ConfigManager and
 * attaches both listeners, then sets the layout managers and adapters. Clicking a category
 * replaces the effect list with that category's non-null items and calls onItemClick(0) on the
 * effect adapter. Clicking a locked effect logs analytics and starts a purchase instead of
 * selecting it. Clicking a different unlocked effect records it, logs it and posts
 * OnFilterSelectedEvent. The two listeners share state through currentCategory and currentEffect.
 */
package com.prilaren.indieb.edit.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import lib.common.analytics.Analytics;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.adapter.CategoryAdapter;
import com.prilaren.indieb.adapter.FilterAdapter;
import com.prilaren.indieb.adapter.SelectableAdapter;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.edit.event.OnFilterSelectedEvent;
import com.prilaren.indieb.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterEditFrag extends Fragment {

    /**
     * Set only by the category click listener; the effect listener reads it for analytics labels
     * and assigns it to each unlocked clicked effect.
     */
    private Category<Effect> currentCategory;
    @BindView(R.id.rv_filter_category)
    SmartRecyclerView rvFilterCategory;
    private CategoryAdapter<Effect> categoryAdapter = new CategoryAdapter<>();

    @BindView(R.id.rv_filter)
    SmartRecyclerView rvFilter;
    private FilterAdapter effectAdapter = new FilterAdapter();
    @BindView(R.id.btn_cancel)
    ImageView btnCancel;

    /**
     * The last effect posted. It is compared by reference so that clicking the same effect again
     * posts nothing.
     */
    private Effect currentEffect;

    private void loadCategories() {
        List<Category<Effect>> categories = ConfigManager.getInstance().getFilterCategories();
        categoryAdapter.setCategories(categories);
        // The listeners are attached after setCategories, and onCreateView runs this before the
        // adapters are attached to the lists.
        setupAdapterListeners();
    }

    private void setupAdapterListeners() {
        categoryAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Category<Effect>>() {
            @Override
            public void onSelectionChanged(int index) {
            }

            @Override
            public void onItemClicked(int index, Category<Effect> category) {
                rvFilterCategory.smoothScrollToPosition(index);
                effectAdapter.setEffects(category.getNotNullItems());
                // currentCategory is updated before onItemClick(0), so any effect-listener call
                // that the click triggers sees the new category.
                currentCategory = category;
                effectAdapter.onItemClick(0);
            }
        });

        effectAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Effect>() {
            @Override
            public void onItemClicked(int index, Effect item) {
                rvFilter.smoothScrollToPosition(index);
                // A locked effect returns early. currentEffect and item.category are left
                // unchanged, so the filter already applied stays.
                if (!item.isUnLocked()) {
                    Analytics.logCategoryEvent("资源统计", "滤镜_" + currentCategory.displayName + "_" + item.tag + "_" + item.fileName + "_进入内购", "1.1");
                    Analytics.logEvent("内购_编辑_滤镜_进入", "1.1");
                    BillingHelper.startPurchase(getActivity(), "内购_编辑_滤镜_进入", "滤镜_" + currentCategory.displayName + "_" + item.tag + "_" + item.fileName, 928);
                    return;
                }
                // The category is assigned before the duplicate check, so re-clicking the current
                // effect still updates its category.
                item.category = currentCategory;
                if (currentEffect == item) return;
                currentEffect = item;

                Analytics.logCategoryEvent("资源统计", currentCategory.displayName + "_" + item.tag + "_" + item.fileName + "_点击", "1.0");
                EventBus.getDefault().post(new OnFilterSelectedEvent(item));
            }

            @Override
            public void onSelectionChanged(int index) {
                rvFilter.smoothScrollToPosition(index);
            }
        });
    }

    private void setupRecyclerViews() {
        rvFilterCategory.setLayoutManager(new SmoothLinearLayoutManager(getContext(), 0, false));
        rvFilterCategory.setHasFixedSize(true);
        rvFilter.setLayoutManager(new SmoothLinearLayoutManager(getContext(), 0, false));
        rvFilter.setHasFixedSize(true);
        ((SimpleItemAnimator) rvFilterCategory.getItemAnimator()).setSupportsChangeAnimations(false);
        rvFilterCategory.setAdapter(categoryAdapter);
        rvFilter.setAdapter(effectAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_edit, container, false);
        // The views must be bound first, because setupRecyclerViews and the listeners use
        // rvFilterCategory and rvFilter.
        ButterKnife.bind(this, view);
        loadCategories();
        setupRecyclerViews();

        return view;
    }

}
