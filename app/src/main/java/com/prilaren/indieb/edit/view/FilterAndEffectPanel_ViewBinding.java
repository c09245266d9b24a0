/*
 * Binds a FilterAndEffectPanel's view fields to children of a source view, found by resource id,
 * and later clears them. The constructor looks up each id with Butter Knife's required lookup,
 * which throws an exception naming the field if the view is missing or has the wrong type. unbind
 * drops the target reference first and then nulls every bound field, so the panel no longer holds
 * those views.
 */
package com.prilaren.indieb.edit.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.view.SmartRecyclerView;

public class FilterAndEffectPanel_ViewBinding implements Unbinder {
  private FilterAndEffectPanel target;

  /**
   * The source view must already contain all eight ids, or construction fails partway through.
   */
  public FilterAndEffectPanel_ViewBinding(FilterAndEffectPanel target, View source) {
    this.target = target;

    target.listPanel = Utils.findRequiredViewAsType(source, R.id.cl_list, "field 'listPanel'", ConstraintLayout.class);
    target.effectListRv = Utils.findRequiredViewAsType(source, R.id.rv_effect_list, "field 'effectListRv'", SmartRecyclerView.class);
    target.effectCategoriesRv = Utils.findRequiredViewAsType(source, R.id.rv_effect_categories, "field 'effectCategoriesRv'", SmartRecyclerView.class);
    target.filterListRv = Utils.findRequiredViewAsType(source, R.id.rv_filter_list, "field 'filterListRv'", SmartRecyclerView.class);
    target.filterCategoriesRv = Utils.findRequiredViewAsType(source, R.id.rv_filter_categories, "field 'filterCategoriesRv'", SmartRecyclerView.class);
    target.overLayerPanel = Utils.findRequiredViewAsType(source, R.id.rl_overlayer, "field 'overLayerPanel'", RelativeLayout.class);
    target.btnCancelFilter = Utils.findRequiredViewAsType(source, R.id.btn_cancel_filter, "field 'btnCancelFilter'", ImageView.class);
    target.btnCancelEffect = Utils.findRequiredViewAsType(source, R.id.btn_cancel_effect, "field 'btnCancelEffect'", ImageView.class);
  }

  @Override
  public void unbind() {
    FilterAndEffectPanel target = this.target;
    // The target reference is the only marker that bindings are live, so a second unbind call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the guard above.
    this.target = null;

    target.listPanel = null;
    target.effectListRv = null;
    target.effectCategoriesRv = null;
    target.filterListRv = null;
    target.filterCategoriesRv = null;
    target.overLayerPanel = null;
    target.btnCancelFilter = null;
    target.btnCancelEffect = null;
  }
}
