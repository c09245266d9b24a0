/*
 * Hosts the frame picker: a horizontal category strip above a horizontal frame list. Once the view
 * exists, loadData fetches the categories on a worker thread. Back on the main thread it builds
 * the category list, then the frame list, then the cancel button, and selects the first category.
 * Picking a frame or cancelling is announced on the default EventBus, and scroll callbacks report
 * which frames come into view. onDestroyView nulls the view fields, which is why the setup steps
 * check them before use.
 */
package com.prilaren.indieb.edit.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.adapter.CategoryAdapter;
import com.prilaren.indieb.adapter.SelectableAdapter;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.edit.event.OnFrameDeleteEvent;
import com.prilaren.indieb.edit.event.OnFrameSelectedEvent;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FrameEditFrag extends Fragment {

    Unbinder unbinder;
    @BindView(R.id.btn_cancel)
    ImageView btnCancel;
    @BindView(R.id.rv_frame_category)
    SmartRecyclerView rvFrameCategory;
    @BindView(R.id.rv_frame)
    SmartRecyclerView rvFrame;

    private CategoryAdapter<Frame> categoryAdapter;
    private FrameAdapter frameAdapter;
    private List<Category<Frame>> categories;
    /**
     * Display name of the chosen category. It is stamped on selected frames as parentClass and
     * passed along with every exposure report.
     */
    private String currentCategory = "All";
    /**
     * Edges of the last seen visible range. With the start values -1 and 1000, the first scroll
     * reports nothing: a first position is never below -1, and a last one would have to exceed
     * 1000.
     */
    int lastFirstVisible = -1;
    int lastLastVisible = 1000;

    private void setupCategoryList() {
        if (rvFrameCategory == null || isDetached()) {
            return;
        }
        categoryAdapter = new CategoryAdapter<>();
        categoryAdapter.setCategories(categories);
        SmoothLinearLayoutManager manager = new SmoothLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvFrameCategory.setAdapter(categoryAdapter);
        rvFrameCategory.setLayoutManager(manager);
        categoryAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Category<Frame>>() {
            @Override
            public void onSelectionChanged(int selectedIndex) {
            }

            @Override
            public void onItemClicked(int index, Category<Frame> frameCategory) {
                frameAdapter.setCategoryName(frameCategory.displayName);
                frameAdapter.setFrames(frameCategory.groupItem);
                frameAdapter.notifyDataSetChanged();
                rvFrameCategory.centerItem(index);
                currentCategory = frameCategory.displayName;
            }
        });
    }

    private void setupCancelButton() {
        if (btnCancel == null) {
            return;
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frameAdapter == null) {
                    return;
                }
                // The selection is cleared in the list before the delete event goes out, so no
                // frame stays marked.
                frameAdapter.clearSelection();
                EventBus.getDefault().post(new OnFrameDeleteEvent());
            }
        });
    }

    private void setupFrameList() {
        if (rvFrame == null || isDetached()) {
            return;
        }
        frameAdapter = new FrameAdapter();
        SmoothLinearLayoutManager manager = new SmoothLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvFrame.setAdapter(frameAdapter);
        rvFrame.setLayoutManager(manager);
        frameAdapter.setListener(new FrameAdapter.SelectionListener() {
            @Override
            public void onFrameSelected(Frame frame, int position) {
                rvFrame.centerItem(position);
                // parentClass is written on the shared Frame object before posting, so receivers
                // of the event see the category it was picked from.
                frame.parentClass = currentCategory;
                EventBus.getDefault().post(new OnFrameSelectedEvent(frame));
            }

            @Override
            public void onHeadClicked(Frame frame, int position) {
                // After a header toggle the range trackers are reset, so the scroll caused here
                // reports nothing; 200 ms later the whole visible range is reported at once.
                rvFrame.scrollItemToTop(position);
                lastFirstVisible = -1;
                lastLastVisible = 1000;
                rvFrame.postDelayed(() -> preloadVisibleItems(), 200);
            }
        });
        rvFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                SmoothLinearLayoutManager manager = (SmoothLinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null) {
                    return;
                }
                int first = manager.findFirstVisibleItemPosition();
                int last = manager.findLastVisibleItemPosition();
                // Only a newly revealed edge item is reported: scrolling back lowers the first
                // position, scrolling forward raises the last. Example: from 3..7, a step to 2..6
                // reports 2, and a step to 4..8 reports 8.
                if (first < lastFirstVisible) {
                    frameAdapter.trackFrameExposure(currentCategory, first);
                } else if (last > lastLastVisible) {
                    frameAdapter.trackFrameExposure(currentCategory, last);
                }
                lastFirstVisible = first;
                lastLastVisible = last;
            }
        });
    }

    private void loadCategories() {
        // Runs on the worker thread; categories are fetched once per fragment instance, and later
        // calls reuse them.
        if (this.categories == null) {
            this.categories = ConfigManager.getInstance().getFrameCategories();
        }
    }

    public static FrameEditFrag newInstance() {
        return new FrameEditFrag();
    }

    private void preloadVisibleItems() {
        if (rvFrame == null) {
            return;
        }
        SmoothLinearLayoutManager layoutManager = (SmoothLinearLayoutManager) rvFrame.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Every position in the range is passed on; trackFrameExposure drops headers and any
        // out-of-range value the layout manager returns.
        for (int i = first; i <= last; i++) {
            frameAdapter.trackFrameExposure(currentCategory, i);
        }
        lastFirstVisible = first;
        lastLastVisible = last;
    }

    public void loadData() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadCategories();
                // View work is posted back to the main thread, and each setup step returns early
                // if the view was torn down meanwhile.
                ThreadManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        setupCategoryList();
                        setupFrameList();
                        setupCancelButton();
                        // categoryAdapter stays null when the category list was skipped because
                        // its view was gone.
                        if (categoryAdapter != null) {
                            categoryAdapter.selectCategory(0);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_frame_edit, container, false);
        // The Unbinder is kept so onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view is created, because the setup steps need the bound
        // views.
        loadData();
    }

    /**
     * Rebinds every row, so each one re-reads its download state and the VIP status.
     */
    public void refresh() {
        if (frameAdapter != null) {
            frameAdapter.notifyDataSetChanged();
        }
    }
}
