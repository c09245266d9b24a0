/*
 * Supplies a ViewPager with a list of photo-grid fragments, one page per list entry, given in by
 * setFragments. The page count comes from that list, and the other overrides only pass through to
 * FragmentPagerAdapter.
 */
package app.album.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilaren.album.view.photogrid.PhotoGridFragment;

import java.util.List;

public class AlbumPagerAdapter extends FragmentPagerAdapter {

    /**
     * Null until setFragments is called, so getCount reports zero pages until then.
     */
    private List<PhotoGridFragment> fragments;

    public AlbumPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // Only called for positions below getCount, which is zero while the list is unset, so the
        // list is never read before it is given.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }

    /**
     * Does not call notifyDataSetChanged, so the pager only sees a new list after the caller
     * refreshes it.
     */
    public void setFragments(List<PhotoGridFragment> fragments) {
        this.fragments = fragments;
    }
}
