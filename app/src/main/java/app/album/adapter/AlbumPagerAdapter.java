package app.album.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.k;
import androidx.fragment.app.q;

import com.prilaren.album.view.photogrid.PhotoGridFragment;

import java.util.List;

/**
 * One page per fragment in the list.
 */
public class AlbumPagerAdapter extends q {

    private List<PhotoGridFragment> fragments;

    public AlbumPagerAdapter(k fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment u(int position) {
        // Throws if called before setFragments has supplied a list.
        return fragments.get(position);
    }

    @Override
    public int e() {
        // With no list yet, the pager reports zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
    }

    @Override
    public Object j(ViewGroup container, int position) {
        return super.j(container, position);
    }

    @Override
    public boolean k(View view, Object object) {
        return super.k(view, object);
    }

    /**
     * Keeps the list reference and issues no change notification.
     */
    public void setFragments(List<PhotoGridFragment> fragments) {
        this.fragments = fragments;
    }
}
