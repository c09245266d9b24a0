/*
 * Connects EditActivity to its inflated layout. The constructor looks up each required id under
 * the given root view, casts it to the field's declared type and stores it in the activity's
 * field. Six of those views also get debounced click listeners that forward to the activity's
 * onViewClicked. unbind() reverses the work: it drops the target reference, nulls every bound
 * field and then detaches the six listeners. The constructor needs the layout to be inflated
 * already, and unbind() may run only once per binding.
 */
package com.prilaren.indieb.edit;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.edit.view.FunctionMangerView;
import com.prilaren.indieb.view.BannerPro;
import com.prilaren.indieb.view.CanvasOpToast;
import com.prilaren.indieb.view.ColorPicker;
import com.prilaren.indieb.view.FrameProgressBar;
import com.prilaren.indieb.view.SimpleSurfaceView;
import com.prilaren.indieb.view.TimeText;
import com.prilaren.indieb.view.TransformView;

/**
 * Binds EditActivity's view fields and click handlers to the inflated layout. unbind() undoes this
 * once, and a second call throws IllegalStateException.
 */
public class EditActivity_ViewBinding implements Unbinder {
    /**
     * The activity that receives the views. It is null once unbind() has run, and that is how a
     * second unbind() call is detected.
     */
    private EditActivity target;

    /**
     * The six click-bound views are also kept here because unbind() nulls the activity fields
     * before it removes these listeners.
     */
    private View textTimeView;
    private View restoreView;
    private View withdrawView;
    private View saveView;
    private View backView;
    private View playView;

    /**
     * Every lookup here is required, so a missing id or a view of the wrong type throws during
     * construction. Fields assigned before the failing line keep their views, and the fields after
     * it stay unset.
     */
    public EditActivity_ViewBinding(final EditActivity activity, View source) {
        this.target = activity;

        // This one local is reused for each click-bound view, so the same object can be cast into
        // the activity field, kept in the matching field here and given its listener.
        View view;
        // findRequiredView fails with this description in its message when the id is absent, so
        // the layout must contain text_time.
        view = Utils.findRequiredView(source, R.id.text_time, "field 'textTime' and method 'onViewClicked'");
        // castView only casts the view that was already found. The id and description appear in
        // the error message if the view is not a TimeText.
        activity.textTime = Utils.castView(view, R.id.text_time, "field 'textTime'", TimeText.class);
        textTimeView = view;
        // All six listeners call the same onViewClicked, which must tell the buttons apart by the
        // View it receives. Clicks are debounced, so a rapid second tap can be dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through unchanged, so onViewClicked receives the same
                // object that is stored in the activity field.
                activity.onViewClicked(p0);
            }
        });
        // findRequiredViewAsType does the lookup and the cast in one call. It is used for views
        // that get no listener, because those need no separate View reference.
        activity.overLayerView = Utils.findRequiredViewAsType(source, R.id.rl_overlayer, "field 'overLayerView'", RelativeLayout.class);
        // Uses the same four steps as text_time: find, cast into the field, keep the reference for
        // unbind() and attach the forwarding listener.
        view = Utils.findRequiredView(source, R.id.btn_restore, "field 'btnRestore' and method 'onViewClicked'");
        activity.btnRestore = Utils.castView(view, R.id.btn_restore, "field 'btnRestore'", ImageView.class);
        restoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_withdraw, "field 'btnWithdraw' and method 'onViewClicked'");
        activity.btnWithdraw = Utils.castView(view, R.id.btn_withdraw, "field 'btnWithdraw'", ImageView.class);
        withdrawView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        activity.customToast = Utils.findRequiredViewAsType(source, R.id.custom_toast, "field 'customToast'", TextView.class);
        activity.watermarkView = Utils.findRequiredViewAsType(source, R.id.water_mark, "field 'watermarkView'", RelativeLayout.class);
        // Kept as a plain View with no cast, so any view type with this id fits.
        activity.background = Utils.findRequiredView(source, R.id.v_background, "field 'background'");
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
        // The save button is bound as a FrameLayout, so the listener sits on that whole container
        // and covers the child views inside it.
        activity.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", FrameLayout.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
        activity.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onViewClicked'");
        activity.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", ImageView.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        // This field is typed, while frame_progress_bg just below is not, so only this one fails
        // construction if its view is not a FrameProgressBar.
        activity.frameProgressBar = Utils.findRequiredViewAsType(source, R.id.frame_progress_bar, "field 'frameProgressBar'", FrameProgressBar.class);
        // Also bound as a plain View without a type check.
        activity.frameProgressBg = Utils.findRequiredView(source, R.id.frame_progress_bg, "field 'frameProgressBg'");
        activity.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SimpleSurfaceView.class);
        // The five tool buttons from here on are bound only as fields. This binding gives them no
        // click listener.
        activity.btnFilter = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'btnFilter'", RelativeLayout.class);
        activity.btnEffect = Utils.findRequiredViewAsType(source, R.id.btn_effects, "field 'btnEffect'", RelativeLayout.class);
        activity.btnFrame = Utils.findRequiredViewAsType(source, R.id.btn_frame, "field 'btnFrame'", RelativeLayout.class);
        activity.btnCanvas = Utils.findRequiredViewAsType(source, R.id.btn_canvas, "field 'btnCanvas'", RelativeLayout.class);
        activity.btnAdjust = Utils.findRequiredViewAsType(source, R.id.btn_adjust, "field 'btnAdjust'", RelativeLayout.class);
        // These fields hold the ViewStub objects, not the layouts they inflate into.
        activity.canvasEditView = Utils.findRequiredViewAsType(source, R.id.canvas_edit_stub, "field 'canvasEditView'", ViewStub.class);
        activity.effectListView = Utils.findRequiredViewAsType(source, R.id.effect_edit_stub, "field 'effectListView'", ViewStub.class);
        activity.adjustViewStub = Utils.findRequiredViewAsType(source, R.id.adjust_edit_stub, "field 'adjustViewStub'", ViewStub.class);
        // Two separate TransformView fields come from two different ids, so video_trans_view and
        // frame_trans_view must be distinct views in the layout.
        activity.videoTransView = Utils.findRequiredViewAsType(source, R.id.video_trans_view, "field 'videoTransView'", TransformView.class);
        activity.colorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'colorPicker'", ColorPicker.class);
        activity.opToast = Utils.findRequiredViewAsType(source, R.id.op_toast, "field 'opToast'", CanvasOpToast.class);
        activity.functionMangerView = Utils.findRequiredViewAsType(source, R.id.function_manager, "field 'functionMangerView'", FunctionMangerView.class);
        activity.effectAdjustStub = Utils.findRequiredViewAsType(source, R.id.effect_adjust_stub, "field 'effectAdjustStub'", ViewStub.class);
        activity.panelContainer = Utils.findRequiredViewAsType(source, R.id.panel_container, "field 'panelContainer'", FrameLayout.class);
        activity.frameTransView = Utils.findRequiredViewAsType(source, R.id.frame_trans_view, "field 'frameTransView'", TransformView.class);
        activity.bannerPro = Utils.findRequiredViewAsType(source, R.id.banner_pro, "field 'bannerPro'", BannerPro.class);
        activity.adjustParamStub = Utils.findRequiredViewAsType(source, R.id.adjust_param_stub, "field 'adjustParamStub'", ViewStub.class);
        activity.saveIconPro = Utils.findRequiredViewAsType(source, R.id.save_icon_pro, "field 'saveIconPro'", ImageView.class);
        activity.iconFramePro = Utils.findRequiredViewAsType(source, R.id.icon_frame_pro, "field 'iconFramePro'", ImageView.class);
        // The root ConstraintLayout is bound last. If any earlier lookup throws, this field is
        // never set.
        activity.editRootView = Utils.findRequiredViewAsType(source, R.id.edit_root_view, "field 'editRootView'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field is cleared first, so a repeated unbind()
        // fails at once instead of nulling fields twice.
        EditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field the constructor assigned is nulled here, in binding order. The order has no
        // effect, but a field added to the constructor needs a matching line here.
        target.textTime = null;
        target.overLayerView = null;
        target.btnRestore = null;
        target.btnWithdraw = null;
        target.customToast = null;
        target.watermarkView = null;
        target.background = null;
        target.btnSave = null;
        target.btnBack = null;
        target.btnPlay = null;
        target.frameProgressBar = null;
        target.frameProgressBg = null;
        target.surfaceView = null;
        target.btnFilter = null;
        target.btnEffect = null;
        target.btnFrame = null;
        target.btnCanvas = null;
        target.btnAdjust = null;
        target.canvasEditView = null;
        target.effectListView = null;
        target.adjustViewStub = null;
        target.videoTransView = null;
        target.colorPicker = null;
        target.opToast = null;
        target.functionMangerView = null;
        target.effectAdjustStub = null;
        target.panelContainer = null;
        target.frameTransView = null;
        target.bannerPro = null;
        target.adjustParamStub = null;
        target.saveIconPro = null;
        target.iconFramePro = null;
        target.editRootView = null;

        // The anonymous listeners capture the activity. Detaching them keeps clicks from reaching
        // it after unbind.
        this.textTimeView.setOnClickListener(null);
        // Each reference is cleared only after its listener is removed, because
        // setOnClickListener(null) needs the view. Reversing the two lines would throw a
        // NullPointerException.
        this.textTimeView = null;
        this.restoreView.setOnClickListener(null);
        this.restoreView = null;
        this.withdrawView.setOnClickListener(null);
        this.withdrawView = null;
        this.saveView.setOnClickListener(null);
        this.saveView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.playView.setOnClickListener(null);
        // playView is the last of the six views to be released. After this line the binding holds
        // no views and no activity.
        this.playView = null;
    }
}
