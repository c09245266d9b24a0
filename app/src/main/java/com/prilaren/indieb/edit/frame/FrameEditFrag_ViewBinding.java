/*
 * Binds the fragment's cancel button and its two lists by id from the inflated fragment view, and
 * nulls those fields on unbind. A missing id or a view of the wrong class stops binding with an
 * error naming the quoted field.
 */
package com.prilaren.indieb.edit.frame;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.view.SmartRecyclerView;

public class FrameEditFrag_ViewBinding implements Unbinder {
  private FrameEditFrag target;

  public FrameEditFrag_ViewBinding(FrameEditFrag target, View source) {
    this.target = target;

    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", ImageView.class);
    target.rvFrameCategory = Utils.findRequiredViewAsType(source, R.id.rv_frame_category, "field 'rvFrameCategory'", SmartRecyclerView.class);
    target.rvFrame = Utils.findRequiredViewAsType(source, R.id.rv_frame, "field 'rvFrame'", SmartRecyclerView.class);
  }

  @Override
  public void unbind() {
    FrameEditFrag target = this.target;
    // A second unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;
    target.rvFrameCategory = null;
    target.rvFrame = null;
  }
}
