/*
 * ButterKnife binder for FilterEditFrag. The constructor looks up three views by id in the given
 * root and assigns them to the fragment's fields. unbind nulls those fields and releases the
 * fragment, and it may succeed only once.
 */
package com.prilaren.indieb.edit.filter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.view.SmartRecyclerView;

public class FilterEditFrag_ViewBinding implements Unbinder {
    private FilterEditFrag target;

    public FilterEditFrag_ViewBinding(FilterEditFrag target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
        // quoted text names the field in that error.
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", ImageView.class);
        target.rvFilterCategory = Utils.findRequiredViewAsType(source, R.id.rv_filter_category, "field 'rvFilterCategory'", SmartRecyclerView.class);
        target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", SmartRecyclerView.class);
    }

    @Override
    public void unbind() {
        FilterEditFrag target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first keeps the binder from holding the fragment after unbinding.
        this.target = null;

        target.btnCancel = null;
        target.rvFilterCategory = null;
        target.rvFilter = null;
    }
}
