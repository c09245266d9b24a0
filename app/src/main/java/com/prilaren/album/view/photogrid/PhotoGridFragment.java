/*
 * Shows one media type's items in a three-column grid inside a host PhotoListActivity, and
 * overlays an empty-state image and message when there is nothing to show. The type goes in
 * through the fragment arguments set by newInstance and is read back in onCreateView. The grid
 * does not own its adapter: onCreateView borrows one of the activity's panels, and
 * updateEmptyState then reads that adapter's item count to show or hide the overlay. onDestroy
 * detaches the adapter and layout manager from the list again.
 */
package com.prilaren.album.view.photogrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.builder.AlbumDrawables;
import lib.modules.album.AlbumIds;
import lib.modules.album.AlbumLayouts;
import app.album.adapter.MediaGridAdapter;

import com.prilaren.album.activity.PhotoListActivity;
import com.prilaren.album.view.SmartRecyclerView;

public class PhotoGridFragment extends Fragment {

    private SmartRecyclerView recyclerView;

    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Read from the arguments in onCreateView; it stays 0 when there is no host activity or no
     * arguments, so updateEmptyState then uses the photo wording.
     */
    private int mediaType;

    /**
     * The value is stored under "type", the key onCreateView reads back, so the type survives the
     * fragment being recreated from its arguments.
     */
    public static PhotoGridFragment newInstance(int mediaType) {
        Bundle args = new Bundle();
        args.putInt("type", mediaType);

        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdapter(MediaGridAdapter adapter) {
        // Before onCreateView has run there is no list, so the call is silently ignored.
        if (recyclerView == null) {
            return;
        }
        recyclerView.setAdapter(adapter);
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * The result comes from the attached adapter's item count, not from the argument: the overlay
     * shows only when an adapter is attached and has zero items. With no list yet it is hidden,
     * and with a list but no adapter the visibility is left unchanged.
     */
    public void updateEmptyState(int count) {
        if (emptyLayout == null) {
            return;
        }

        if (recyclerView != null) {
            MediaGridAdapter adapter = (MediaGridAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            if (adapter.getItemCount() == 0) {
                // type 2 lists videos, any other type lists photos
                if (mediaType == 2) {
                    emptyImage.setImageResource(AlbumDrawables.empty_video);
                    emptyText.setText("There are no videos in this category.");
                } else {
                    emptyImage.setImageResource(AlbumDrawables.empty_photo);
                    emptyText.setText("There are no photos in this category.");
                }
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(AlbumLayouts.fragment_photo_grid, null);
        recyclerView = fragmentView.findViewById(AlbumIds.recycler_view);
        emptyImage = fragmentView.findViewById(AlbumIds.empty_image);
        emptyText = fragmentView.findViewById(AlbumIds.empty_text);
        emptyLayout = fragmentView.findViewById(AlbumIds.empty_layout);

        // Three columns; the layout manager is replaced on each new view.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The cast requires the host to be a PhotoListActivity; any other host fails here with a
        // ClassCastException.
        PhotoListActivity activity = (PhotoListActivity) getActivity();
        if (activity != null) {
            Bundle args = getArguments();
            if (args != null) {
                mediaType = args.getInt("type");
                // Only type 1 gets the image panel and the activity's scroll listener; every other
                // value, including 2, gets the video panel.
                if (mediaType == 1) {
                    setAdapter(activity.imagePanel);
                    addScrollListener(activity.createScrollListener());
                } else {
                    setAdapter(activity.videoPanel);
                }
            }
        }
        // Runs after the adapter is attached, so an already empty panel shows its overlay at once.
        updateEmptyState(0);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters belong to the activity and outlive this fragment, so they are unhooked from
        // this fragment's list.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
