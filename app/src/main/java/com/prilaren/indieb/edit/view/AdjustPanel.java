/*
 * Runs the edit screen's adjust tool: a horizontal list of adjust items, plus a parameter panel
 * inflated on the first item tap whose controls depend on the item's adjustType. Type 8 shows
 * shadow/highlight colour swatches with one strength slider, type 7 shows temp and tint sliders,
 * and every other type shows one centre slider. Slider and swatch listeners push values into the
 * PreviewDrawer live through setChainParam and setToneColor and keep the same values in fields
 * here. Done commits those fields into adjustValues and the item's hasAdjusted flag, Cancel
 * restores the editor from the ParamsCache snapshot taken when the item was bound, and Reset
 * returns controls and preview to neutral. For non-VIP users a hint marks Done as selected, and
 * Done then opens the purchase flow instead of committing.
 */
package com.prilaren.indieb.edit.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import lib.common.analytics.Analytics;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.adapter.AdjustAdapter;
import com.prilaren.indieb.bean.adjust.AdjustItem;
import com.prilaren.indieb.bean.adjust.ParamsCache;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.gl.drawer.PreviewDrawer;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.view.AdjustColorSeekbar;
import com.prilaren.indieb.view.CentreSeekBar;
import com.prilaren.indieb.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustPanel {
    public EditActivity activity;
    /**
     * Item whose parameters are on screen; assigned in onItemClick right after bindItem, and read
     * by Done, the VIP checks and getCurrentItem.
     */
    private AdjustItem currentItem;
    /**
     * Stays null until the first item tap inflates the parameter panel, so onItemClick uses it as
     * an inflate-once flag; after inflation, ViewStub forwards setVisibility to the inflated view,
     * so toggling it shows or hides the panel.
     */
    public ViewStub paramStub;
    public PreviewDrawer editor;
    public RelativeLayout colorPanel;
    public TextView btnShadow,btnHighlight;
    public ImageView colorRed,colorOrange,colorYellow,colorGreen,colorBlue,colorPurple;
    public LinearLayout colorList;
    public AdjustColorSeekbar tempSeekBar , tintSeekBar, colorSeekBar;
    //调色板
    private int colorMode = -1;
    /**
     * Live slider positions: temp and tint rest at 0.5 when neutral, shadow and highlight
     * strengths at 0 when no colour is set; Done writes these into adjustValues.
     */
    private float tempValue,tintValue,shadowValue,highlightValue;
    /**
     * ARGB value of the chosen shadow and highlight swatch, 0 meaning none; Done stores a strength
     * only for a tone whose colour is not 0.
     */
    private int highlightColor , shadowColor;
    /**
     * 7 selects the temp/tint sliders, 8 the shadow/highlight colour panel, anything else the
     * single centre slider; it is also the first argument of every setChainParam call and the
     * adjustValues key for centre items.
     */
    private int adjustType;

    public SmartRecyclerView recycler;
    public AdjustAdapter adapter;
    /**
     * Adapter position of the bound item, used to redraw its row after Done changes hasAdjusted.
     */
    private int selectedIndex;
    public CentreSeekBar centreSeekBar;
    public ImageView btnAdjustCancel,btnAdjustDone;
    /**
     * Centre slider value; neutral is 0 for the zero-start types 2, 9, 10 and 11 and 0.5 for all
     * other centre types.
     */
    private float centreValue;
    public TextView itemName;
    public TextView btnResetAdjust;

    /**
     * Starting values captured in bindItem when an item opens, which Cancel pushes back into the
     * editor.
     */
    private ParamsCache params;

    /**
     * Committed values by key: the adjustType for centre items, 12 and 13 for temp and tint, 14
     * and 15 for shadow and highlight strength. Created lazily in bindItem, so it is null until
     * the first item is bound.
     */
    public Map<Integer, Float> adjustValues;

    /**
     * Builds the item list at once; the parameter panel waits for the first item tap. If the stub
     * is not found, for example because a ViewStub leaves the hierarchy once inflated, the other
     * fields stay null, getItems returns null and hasAnyAdjusted returns false.
     */
    public AdjustPanel(EditActivity act) {
        this.activity = act;
        ViewStub stub = act.findViewById(R.id.adjust_edit_stub);
        if (stub == null) return;
        // Taken before inflation; every listener installed later drives this drawer.
        editor = act.videoPlayer;
        stub.inflate();
        this.recycler = act.findViewById(R.id.adjust_item_recycler);
        setupItemList();
    }

    private void setupItemList() {
        // Without the recycler no adapter is created, so getItems and hasAnyAdjusted later see a
        // null adapter.
        if (this.recycler == null) return;

        // An existing snapshot is kept; only bindItem writes into it.
        if (params == null)
            params = new ParamsCache();

        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(
                this.recycler.getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        adapter = new AdjustAdapter();
        adapter.setListener(new AdjustAdapter.OnAdjustClickListener() {
            @Override
            public void onItemClick(int pos, AdjustItem ai) {
                // Taps count only while the activity's adjust tool button is selected.
                if (!activity.btnAdjust.isSelected())
                    return;
                // The first tap inflates and wires the parameter panel; later taps reuse it.
                if(paramStub == null)
                    setupParamPanel();
                activity.hideToolButtons();
                activity.btnSave.setVisibility(View.GONE);
                activity.btnBack.setVisibility(View.GONE);
                // Set before bindItem because restoreTempTint, called from bindItem, reads this
                // field, and the panel listeners read it afterwards.
                adjustType = ai.adjustType;
                paramStub.setVisibility(View.VISIBLE);
                activity.adjustViewStub.setVisibility(View.GONE);
                bindItem(ai);
                currentItem = ai;

                selectedIndex = pos;
                editor.setSharpen(true);
            }
        });
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
    }

    private void setupParamPanel() {
        if (activity == null) return;
        paramStub = activity.findViewById(R.id.adjust_param_stub);
        paramStub.inflate();
        bindViews();
        // A selected Done means a VIP hint is showing, so the tap logs an analytics event and
        // calls BillingHelper.openPurchase, committing nothing and leaving the panel open.
        btnAdjustDone.setOnClickListener((v)-> {
            if (activity == null) return;
            if(btnAdjustDone.isSelected()){
                Analytics.logEvent("内购_编辑_调节_"+currentItem.statisticsName+"_进入","1.3");
                BillingHelper.openPurchase(activity,"内购_编辑_调节_"+currentItem.statisticsName+"_进入");
                return;
            }
            // Otherwise the panel closes, the activity's toolbar buttons return, and the values
            // are committed by type below.
            clearSelection();
            activity.btnBack.setVisibility(View.VISIBLE);
            activity.btnSave.setVisibility(View.VISIBLE);
            activity.showToolButtons();
            paramStub.setVisibility(View.GONE);
            activity.adjustViewStub.setVisibility(View.VISIBLE);
            // A strength goes under 14 or 15 only for a tone whose colour is not 0. colorMode
            // returns to -1 so the next bindItem's selectColorMode(0) is not cut short by its
            // same-mode check.
            if(this.adjustType==8){
                if(shadowColor != 0)
                    this.adjustValues.put(14,shadowValue);
                if(highlightColor != 0)
                    this.adjustValues.put(15,highlightValue);
                this.colorMode = -1;
                currentItem.hasAdjusted = shadowColor != 0 || highlightColor != 0;
            }else if(this.adjustType==7){
                // Both sliders at their 0.5 centre means no change: keys 12 and 13 are dropped and
                // the row is redrawn here, because this return skips the notify at the end.
                if(tempValue == 0.5f && tintValue == 0.5f){
                    currentItem.hasAdjusted=false;
                    adapter.notifyItemChanged(selectedIndex);
                    this.adjustValues.remove(12);
                    this.adjustValues.remove(13);
                    return;
                }
                currentItem.hasAdjusted = true;
                this.adjustValues.put(12,tempValue);
                this.adjustValues.put(13,tintValue);
            }else{
                // A centre slider counts as unadjusted at its neutral point, 0 for zero-start
                // sliders and 0.5 otherwise; for example, a zero-start item left at 0 removes its
                // key, while 0.3 is stored under the adjustType.
                if(centreSeekBar.isZeroStart() && centreValue == 0f){
                    currentItem.hasAdjusted=false;
                    adapter.notifyItemChanged(selectedIndex);
                    this.adjustValues.remove(this.adjustType);
                    return;
                }else if(!centreSeekBar.isZeroStart() && centreValue == 0.5f){
                    currentItem.hasAdjusted=false;
                    adapter.notifyItemChanged(selectedIndex);
                    this.adjustValues.remove(this.adjustType);
                    return;
                }
                currentItem.hasAdjusted=true;
                this.adjustValues.put(this.adjustType, centreValue);
            }
            adapter.notifyItemChanged(selectedIndex);
        });
        // Closes the panel without touching adjustValues or hasAdjusted, and pushes the
        // ParamsCache snapshot back into the editor so the preview matches the state before the
        // item opened.
        this.btnAdjustCancel.setOnClickListener((v)-> {
            if(activity == null) return;
            clearSelection();
            activity.btnBack.setVisibility(View.VISIBLE);
            activity.btnSave.setVisibility(View.VISIBLE);
            paramStub.setVisibility(View.GONE);
            activity.adjustViewStub.setVisibility(View.VISIBLE);
            activity.showToolButtons();
            // For the colour panel the fields are rolled back as well, so the next bind snapshots
            // and shows the earlier colours; colorMode returns to -1 as in Done.
            if(this.adjustType==8){
                editor.setToneColor(0,this.params.shadowColor);
                editor.setChainParam(this.adjustType,this.params.shadow,0);
                this.shadowColor = this.params.shadowColor;
                this.shadowValue = this.params.shadow;
                editor.setToneColor(1,this.params.highlightColor);
                editor.setChainParam(this.adjustType,this.params.highlight,1);
                this.highlightColor = this.params.highlightColor;
                this.highlightValue = this.params.highlight;
                this.colorMode = -1;
            }else if(this.adjustType==7){
                // Index 1 carries temp and index 0 tint, matching the temp and tint slider
                // listeners.
                editor.setChainParam(this.adjustType,this.params.temp,1);
                editor.setChainParam(this.adjustType,this.params.tint,0);
            }else{
                // -1 is the index used by every centre-slider call.
                editor.setChainParam(this.adjustType,this.params.progress,-1);
            }
        });
        centreSeekBar.setProgressChangeListener(new CentreSeekBar.ProgressChangeListener() {
            @Override
            public void onProgressChanging(float progress) {
                // A paid item dragged by a non-VIP user still previews, but showVipHint marks Done
                // so that it opens the purchase flow.
                if (currentItem.vip && !BillingHelper.isVip()) {
                    showVipHint();
                }
                editor.setChainParam(adjustType, progress, -1);
                // A new frame is requested only while the decoder is not busy; the same guard
                // follows every live change below.
                if (!editor.isDecoderBusy())
                    editor.requestFrame();
                centreValue = progress;
                // Reset stays disabled during a drag and is enabled again in onProgressChanged.
                btnResetAdjust.setEnabled(false);
            }

            @Override
            public void onProgressChanged(boolean hasProgress) {
                // hasProgress chooses between showing Reset and showing the item name; when it is
                // false on a paid item for a non-VIP user, clearSelection also drops the hint and
                // Done's selected state.
                if(hasProgress){
                    btnResetAdjust.setVisibility(View.VISIBLE);
                    itemName.setVisibility(View.INVISIBLE);
                }else{
                    btnResetAdjust.setVisibility(View.INVISIBLE);
                    itemName.setVisibility(View.VISIBLE);
                    if (currentItem.vip && !BillingHelper.isVip()) {
                        clearSelection();
                    }
                }
                btnResetAdjust.setEnabled(true);
            }
        });
        // Swatch taps show the VIP hint to every non-VIP user, with no check of the item's vip
        // flag. The colour passed depends on colorMode, and the icon is changed after applyColor
        // because applyColor ends with resetColorIcons, which would otherwise overwrite it.
        colorRed.setOnClickListener((v)->{
            if (!BillingHelper.isVip()) {
                showVipHint();
            }
            if(colorMode == 0){
                applyColor(0xFFFF4D51);
            }else
                applyColor(0xFFFFCB82);
            if(colorMode == 0)
                ((ImageView)v).setImageResource(R.drawable.shadow_color_1);
            else
                ((ImageView)v).setImageResource(R.drawable.highlight_color_1);
            if (!editor.isDecoderBusy())
                editor.requestFrame();
        });
        // Same flow as red; this swatch applies one value in either mode.
        colorOrange.setOnClickListener((v)->{
            if (!BillingHelper.isVip()) {
                showVipHint();
            }
            if(colorMode == 0){
                applyColor(0xFFFFB177);
            }else
                applyColor(0xFFFFB177);

            if(colorMode == 0)
                ((ImageView)v).setImageResource(R.drawable.shadow_color_2);
            else
                ((ImageView)v).setImageResource(R.drawable.highlight_color_2);
            if (!editor.isDecoderBusy())
                editor.requestFrame();
        });
        // Same flow as red, again with one value for both modes.
        colorYellow.setOnClickListener((v)->{
            if (!BillingHelper.isVip()) {
                showVipHint();
            }
            if(colorMode == 0){
                applyColor(0xFFFFC000);
            }else
                applyColor(0xFFFFC000);

            if(colorMode == 0)
                ((ImageView)v).setImageResource(R.drawable.shadow_color_3);
            else
                ((ImageView)v).setImageResource(R.drawable.highlight_color_3);
            if (!editor.isDecoderBusy())
                editor.requestFrame();
        });
        // Same flow as red; the shadow and highlight values differ, and setColorBitmap and
        // selectColorMode match each of them exactly.
        colorGreen.setOnClickListener((v)->{
            if (!BillingHelper.isVip()) {
                showVipHint();
            }
            if(colorMode == 0){
                applyColor(0xFF7FFF7F);
            }else
                applyColor(0x007FFF7F);

            if(colorMode == 0)
                ((ImageView)v).setImageResource(R.drawable.shadow_color_4);
            else
                ((ImageView)v).setImageResource(R.drawable.highlight_color_4);
            if (!editor.isDecoderBusy())
                editor.requestFrame();
        });
        // Same flow as red, with separate shadow and highlight values.
        colorBlue.setOnClickListener((v)->{
            if (!BillingHelper.isVip()) {
                showVipHint();
            }
            if(colorMode == 0){
                applyColor(0xFF001EFF);
            }else
                applyColor(0xFF00C4FF);

            if(colorMode == 0)
                ((ImageView)v).setImageResource(R.drawable.shadow_color_5);
            else
                ((ImageView)v).setImageResource(R.drawable.highlight_color_5);
            if (!editor.isDecoderBusy())
                editor.requestFrame();
        });
        // Same flow as red, with its own shadow and highlight values.
        colorPurple.setOnClickListener((v)->{
            if (!BillingHelper.isVip()) {
                showVipHint();
            }
            if(colorMode == 0){
                applyColor(0xFF973F8B);
            }else
                applyColor(0xFFCC32E8);

            if(colorMode == 0)
                ((ImageView)v).setImageResource(R.drawable.shadow_color_6);
            else
                ((ImageView)v).setImageResource(R.drawable.highlight_color_6);
            if (!editor.isDecoderBusy())
                editor.requestFrame();
        });
        // Strength slider of the colour panel: colorMode routes the value to the shadow tone when
        // it is 0 and to the highlight tone otherwise, both in the editor and in the matching
        // field.
        this.colorSeekBar.setProgressChangeListener(new AdjustColorSeekbar.ProgressChangeListener() {
            @Override
            public void onProgressChanging(float progress) {
                editor.setChainParam(adjustType,progress,colorMode);
                if(colorMode == 0)
                    shadowValue = progress;
                else
                    highlightValue = progress;
                if (!editor.isDecoderBusy())
                    editor.requestFrame();
            }

            // Nothing happens when the drag ends; Reset visibility for the colour panel is set by
            // applyColorValue and selectColorMode.
            @Override
            public void onProgressChanged(float progress) {

            }
        });
        // Temp is sent at index 1 and tint at index 0; the two sliders share one Reset button,
        // which is disabled mid-drag.
        this.tempSeekBar.setProgressChangeListener(new AdjustColorSeekbar.ProgressChangeListener() {
            @Override
            public void onProgressChanging(float progress) {
                editor.setChainParam(adjustType,progress,1);
                tempValue = progress;
                btnResetAdjust.setEnabled(false);
                if (!editor.isDecoderBusy())
                    editor.requestFrame();
            }

            @Override
            public void onProgressChanged(float progress) {
                // Reset is hidden only when both sliders sit at 0.5; for example, temp 0.5 with
                // tint 0.6 still shows it.
                if(tempValue == 0.5f && tintValue == 0.5f){
                    btnResetAdjust.setVisibility(View.INVISIBLE);
                    itemName.setVisibility(View.VISIBLE);
                }else{
                    btnResetAdjust.setVisibility(View.VISIBLE);
                    itemName.setVisibility(View.INVISIBLE);
                }
                btnResetAdjust.setEnabled(true);
            }
        });
        this.tintSeekBar.setProgressChangeListener(new AdjustColorSeekbar.ProgressChangeListener() {
            @Override
            public void onProgressChanging(float progress) {
                editor.setChainParam(adjustType,progress,0);
                tintValue = progress;
                btnResetAdjust.setEnabled(false);
                if (!editor.isDecoderBusy())
                    editor.requestFrame();
            }

            @Override
            public void onProgressChanged(float progress) {
                if(tempValue == 0.5f && tintValue == 0.5f){
                    btnResetAdjust.setVisibility(View.INVISIBLE);
                    itemName.setVisibility(View.VISIBLE);
                }else{
                    btnResetAdjust.setVisibility(View.VISIBLE);
                    itemName.setVisibility(View.INVISIBLE);
                }
                btnResetAdjust.setEnabled(true);
            }
        });

        this.tempSeekBar.setName("Temp");
        this.tintSeekBar.setName("Tint");
        // Tapping the mode that is already active does nothing, because selectColorMode returns
        // early.
        btnShadow.setOnClickListener((v)-> selectColorMode(0));
        btnHighlight.setOnClickListener((v)-> selectColorMode(1));
        // Reset changes only the controls and the preview; adjustValues changes when Done is
        // pressed.
        btnResetAdjust.setOnClickListener((v)-> refresh());
    }

    /**
     * Loads temp and tint from keys 12 and 13, or 0.5 when absent, moves both sliders there and
     * pushes them to the editor. The default background bitmap is set only on a slider with no
     * stored value, and Reset shows if either key exists.
     */
    private void restoreTempTint() {
        Bitmap tempBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_icon_adjust_temp);
        Bitmap tintBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_icon_adjust_tint);
        if(this.adjustValues.get(12) == null && this.adjustValues.get(13) == null){
            itemName.setVisibility(View.VISIBLE);
            btnResetAdjust.setVisibility(View.INVISIBLE);
        }else{
            itemName.setVisibility(View.INVISIBLE);
            btnResetAdjust.setVisibility(View.VISIBLE);
        }
        if(this.adjustValues.get(12) == null){
            this.tempValue = 0.5f;
            tempSeekBar.setProgressBg(tempBitmap);
        }else{
            this.tempValue = this.adjustValues.get(12);
        }
        if(this.adjustValues.get(13) == null){
            this.tintValue = 0.5f;
            tintSeekBar.setProgressBg(tintBitmap);
        }else{
            this.tintValue = this.adjustValues.get(13);
        }
        tempSeekBar.setProgress(this.tempValue);
        tintSeekBar.setProgress(this.tintValue);
        // adjustType is already 7 here, because onItemClick sets it before calling bindItem.
        editor.setChainParam(this.adjustType,this.tempValue,1);
        editor.setChainParam(this.adjustType,this.tintValue,0);
    }

    /**
     * Returns the bound item's controls and preview to neutral and hides any VIP hint;
     * adjustValues and hasAdjusted are left for Done to update.
     */
    private void refresh() {
        clearSelection();
        itemName.setVisibility(View.VISIBLE);
        btnResetAdjust.setVisibility(View.INVISIBLE);
        if(this.adjustType == 8){
            // Colour panel: both tones lose their colour and strength, the swatch icons and slider
            // background are cleared, and the editor receives 0 at index 0 and index 1.
            resetColorIcons();
            this.colorSeekBar.setProgressBg(null);
            this.colorSeekBar.setProgress(0f);
            shadowValue = 0f;
            shadowColor = 0;
            editor.setChainParam(this.adjustType,0f,0);
            highlightValue = 0f;
            highlightColor = 0;
            editor.setChainParam(this.adjustType,0f,1);
        }else if(this.adjustType == 7){
            this.tempValue = 0.5f;
            this.tintValue = 0.5f;
            this.tempSeekBar.setProgress(tempValue);
            this.tintSeekBar.setProgress(tintValue);
            editor.setChainParam(this.adjustType,0.5f,1);
            editor.setChainParam(this.adjustType,0.5f,0);
        }else if(this.adjustType == 11 || this.adjustType ==10 || this.adjustType == 9 || this.adjustType == 2){
            this.centreSeekBar.setZeroStart(true);
            // setValue is deferred with post, as in bindItem, while centreValue and the editor are
            // updated at once.
            this.centreSeekBar.post(()-> this.centreSeekBar.setValue(0f));
            this.centreValue = 0f;
            editor.setChainParam(this.adjustType,this.centreValue,-1);
        }else{
            this.centreSeekBar.setZeroStart(false);
            this.centreSeekBar.post(()-> this.centreSeekBar.setValue(0.5f));
            this.centreValue = 0.5f;
            editor.setChainParam(this.adjustType,this.centreValue,-1);
        }
    }

    /**
     * Picks the strength slider background for a swatch colour; each case lists the shadow and
     * highlight value of one swatch, and the two share one drawable. A colour that matches no
     * case, such as 0, leaves the bitmap null, and that null is passed to setProgressBg.
     */
    private void setColorBitmap(int color) {
        Bitmap bitmap = null;
        switch (color){
            case 0xFFFF4D51:
            case 0xFFFFCB82:{
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_1);
            }
            break;
            case 0xFFFFB177:{
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_2);
            }
            break;
            case 0xFFFFC000:{
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_3);
            }
            break;
            case 0xFF7FFF7F:
            case 0x007FFF7F:{
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_4);
            }
            break;
            case 0xFF001EFF:
            case 0xFF00C4FF:{
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_5);
            }
            break;
            case 0xFF973F8B:
            case 0xFFCC32E8:{
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_6);
            }
            break;
        }
        this.colorSeekBar.setProgressBg(bitmap);
    }

    /**
     * Hides every control group, then shows and fills the one for the item's type and snapshots
     * its starting values into params for Cancel. It also sets the Reset/name toggle from whether
     * a stored value exists, and clears any Done selection left over from an earlier hint.
     */
    private void bindItem(AdjustItem item) {
        this.itemName.setText(item.name);
        centreSeekBar.setVisibility(View.INVISIBLE);
        this.colorPanel.setVisibility(View.INVISIBLE);
        this.tempSeekBar.setVisibility(View.INVISIBLE);
        this.tintSeekBar.setVisibility(View.INVISIBLE);
        btnAdjustDone.setSelected(false);
        if(this.adjustValues == null)
            this.adjustValues = new HashMap<>();
        // selectColorMode(0) runs before the snapshot; with a stored colour it reapplies that
        // colour without changing the strength, so params receives the values the fields already
        // held.
        if(item.adjustType == 8) {
            this.colorPanel.setVisibility(View.VISIBLE);
            selectColorMode(0);
            this.params.shadow = this.shadowValue;
            this.params.highlight = this.highlightValue;
            this.params.highlightColor = this.highlightColor;
            this.params.shadowColor = this.shadowColor;
        }else if(item.adjustType == 7){
            this.tempSeekBar.setVisibility(View.VISIBLE);
            this.tintSeekBar.setVisibility(View.VISIBLE);
            restoreTempTint();
            this.params.temp = tempValue;
            this.params.tint = tintValue;
        }else {
            // Zero-start items (2, 9, 10, 11) centre at 0 and the others at 0.5; a value stored in
            // adjustValues replaces the default and brings up Reset.
            if(item.adjustType == 11 || item.adjustType ==10 || item.adjustType == 9 || item.adjustType == 2) {
                centreSeekBar.setZeroStart(true);
                if (adjustValues.get(item.adjustType) == null) {
                    centreValue = 0f;
                    itemName.setVisibility(View.VISIBLE);
                    btnResetAdjust.setVisibility(View.INVISIBLE);
                } else {
                    itemName.setVisibility(View.INVISIBLE);
                    btnResetAdjust.setVisibility(View.VISIBLE);
                    centreValue = adjustValues.get(item.adjustType);
                }
            }else{
                centreSeekBar.setZeroStart(false);
                if(adjustValues.get(item.adjustType) == null) {
                    centreValue = 0.5f;
                    itemName.setVisibility(View.VISIBLE);
                    btnResetAdjust.setVisibility(View.INVISIBLE);
                }else {
                    itemName.setVisibility(View.INVISIBLE);
                    btnResetAdjust.setVisibility(View.VISIBLE);
                    centreValue = adjustValues.get(item.adjustType);
                }
            }
            this.params.progress = this.centreValue;
            // Value and visibility are set in one posted runnable, so the slider appears with its
            // value already applied.
            if(this.centreSeekBar != null)
                this.centreSeekBar.post(()->{
                    this.centreSeekBar.setValue(centreValue);
                    this.centreSeekBar.setVisibility(View.VISIBLE);
                });
        }
        // Screens less than twice as tall as they are wide get the controls shifted; for example,
        // 1080x1920 qualifies because 1920 < 2160, while 1080x2340 does not.
        if(DisplayUtils.getScreenHeight() < (2* DisplayUtils.getScreenWidth())){
            this.centreSeekBar.setTranslationY(DisplayUtils.dpToPx(14f));
            this.colorList.setTranslationY(DisplayUtils.dpToPx(-6f));
            this.colorSeekBar.setTranslationY(DisplayUtils.dpToPx(22f));
            this.btnResetAdjust.setTranslationY(DisplayUtils.dpToPx(14f));
            this.itemName.setTranslationY(DisplayUtils.dpToPx(14f));
            this.btnAdjustCancel.setTranslationY(DisplayUtils.dpToPx(14f));
            this.btnAdjustDone.setTranslationY(DisplayUtils.dpToPx(14f));
        }
    }

    /**
     * Marks Done as selected, which turns its next tap into a purchase prompt, and asks the
     * activity for banner tip 2. Does nothing before the panel's views are bound.
     */
    private void showVipHint() {
        if(btnAdjustDone== null)
            return;
        btnAdjustDone.setSelected(true);
        activity.showBannerTip(2);
    }

    /**
     * Entry point for swatch taps: applies the colour with its strength restarted at 0.5.
     */
    private void applyColor(int hexColor) {
        applyColorValue(hexColor,true);
    }

    /**
     * Sets the tone colour in the editor and the slider background, stores the colour for the
     * current mode and pushes that mode's strength. With zeroStart false the stored strength is
     * kept, as selectColorMode needs; for example, a shadow at 0.8 reopens at 0.8 instead of 0.5.
     * It ends by clearing all swatch icons, so callers mark the chosen swatch afterwards.
     */
    private void applyColorValue(int hexColor,boolean zeroStart) {
        editor.setToneColor(colorMode,hexColor);
        setColorBitmap(hexColor);
        // colorMode 0 is shadow; any other value is handled as highlight.
        if(colorMode ==0) {
            this.shadowColor = hexColor;
            if(zeroStart)
                this.shadowValue = 0.5f;
            editor.setChainParam(adjustType, this.shadowValue, colorMode);
            this.colorSeekBar.setProgress(shadowValue);
        }else {
            this.highlightColor = hexColor;
            if(zeroStart)
                this.highlightValue = 0.5f;
            editor.setChainParam(adjustType, this.highlightValue, colorMode);
            this.colorSeekBar.setProgress(highlightValue);
        }
        resetColorIcons();
        btnResetAdjust.setVisibility(View.VISIBLE);
        itemName.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts every swatch back to its plain shape drawable; the shadow_color and highlight_color
     * drawables are what mark the selected one.
     */
    private void resetColorIcons() {
        colorRed.setImageResource(R.drawable.shape_adjust_red);
        colorOrange.setImageResource(R.drawable.shape_adjust_orange);
        colorYellow.setImageResource(R.drawable.shape_adjust_yellow);
        colorGreen.setImageResource(R.drawable.shape_adjust_green);
        colorBlue.setImageResource(R.drawable.shape_adjust_blue);
        colorPurple.setImageResource(R.drawable.shape_adjust_purple);
    }

    /**
     * Hides the activity banner and drops Done's selected state, so Done commits normally again.
     */
    private void clearSelection() {
        activity.hideBanner();
        if(btnAdjustDone != null)
            btnAdjustDone.setSelected(false);
    }

    /**
     * For VIP users only: clears a pending hint and redraws the first 11 rows of the list. Non-VIP
     * users return with nothing changed.
     */
    public void hasAnyAdjustedRefresh() {
        if (!BillingHelper.isVip())
            return;
        clearSelection();
        if (this.adapter != null)
            this.adapter.notifyItemRangeChanged(0, 11);
        if (btnAdjustDone != null)
            btnAdjustDone.setSelected(false);
    }

    /**
     * Switches the colour panel between shadow (0) and highlight (1) and shows that tone's saved
     * colour and strength; choosing the current mode returns at once. colorMode is set before the
     * switch because applyColorValue reads it to pick the tone.
     */
    public void selectColorMode(int i) {
        if(i == colorMode)
            return;
        btnShadow.setSelected(false);
        btnHighlight.setSelected(false);
        resetColorIcons();

        if(i == 0){
            // Reset shows unless the tone has neither a colour nor a strength.
            if(shadowColor == 0 && shadowValue == 0f){
                itemName.setVisibility(View.VISIBLE);
                btnResetAdjust.setVisibility(View.INVISIBLE);
            }else{
                itemName.setVisibility(View.INVISIBLE);
                btnResetAdjust.setVisibility(View.VISIBLE);
            }
            btnShadow.setSelected(true);
            colorMode = i;
            // Only the values the swatches apply in mode 0 are matched. Each case reapplies the
            // colour without restarting the strength, marks its swatch after applyColorValue has
            // cleared the icons, and pushes the strength again.
            switch (shadowColor){
                case 0xFFFF4D51:{
                    applyColorValue(shadowColor,false);
                    colorRed.setImageResource(R.drawable.shadow_color_1);
                    editor.setChainParam(adjustType,this.shadowValue,colorMode);
                }
                break;
                case 0xFFFFB177:{
                    applyColorValue(shadowColor,false);
                    colorOrange.setImageResource(R.drawable.shadow_color_2);
                    editor.setChainParam(adjustType,this.shadowValue,colorMode);
                }
                break;
                case 0xFFFFC000:{
                    applyColorValue(shadowColor,false);
                    colorYellow.setImageResource(R.drawable.shadow_color_3);
                    editor.setChainParam(adjustType,this.shadowValue,colorMode);
                }
                break;
                case 0xFF7FFF7F:{
                    applyColorValue(shadowColor,false);
                    colorGreen.setImageResource(R.drawable.shadow_color_4);
                    editor.setChainParam(adjustType,this.shadowValue,colorMode);
                }
                break;
                case 0xFF001EFF:{
                    applyColorValue(shadowColor,false);
                    colorBlue.setImageResource(R.drawable.shadow_color_5);
                    editor.setChainParam(adjustType,this.shadowValue,colorMode);
                }
                break;
                case 0xFF973F8B:{
                    applyColorValue(shadowColor,false);
                    colorPurple.setImageResource(R.drawable.shadow_color_6);
                    editor.setChainParam(adjustType,this.shadowValue,colorMode);
                }
                break;
                // No shadow colour yet: setColorBitmap(0) yields a null background, and the slider
                // goes to 0.
                default:{
                    setColorBitmap(0);
                    this.colorSeekBar.setProgress(0f);
                }
                break;
            }
        }else{
            btnHighlight.setSelected(true);
            colorMode = 1;
            if(highlightColor == 0 && highlightValue == 0f){
                itemName.setVisibility(View.VISIBLE);
                btnResetAdjust.setVisibility(View.INVISIBLE);
            }else{
                itemName.setVisibility(View.INVISIBLE);
                btnResetAdjust.setVisibility(View.VISIBLE);
            }
            // Same pattern as the shadow switch, matched against the values the swatches apply in
            // mode 1.
            switch (highlightColor){
                case 0xFFFFCB82:{
                    applyColorValue(highlightColor,false);
                    colorRed.setImageResource(R.drawable.highlight_color_1);
                    editor.setChainParam(adjustType,this.highlightValue,colorMode);
                }
                break;
                case 0xFFFFB177:{
                    applyColorValue(highlightColor,false);
                    colorOrange.setImageResource(R.drawable.highlight_color_2);
                    editor.setChainParam(adjustType,this.highlightValue,colorMode);
                }
                break;
                case 0xFFFFC000:{
                    applyColorValue(highlightColor,false);
                    colorYellow.setImageResource(R.drawable.highlight_color_3);
                    editor.setChainParam(adjustType,this.highlightValue,colorMode);
                }
                break;
                case 0x007FFF7F:{
                    applyColorValue(highlightColor,false);
                    colorGreen.setImageResource(R.drawable.highlight_color_4);
                    editor.setChainParam(adjustType,this.highlightValue,colorMode);
                }
                break;
                case 0xFF00C4FF:{
                    applyColorValue(highlightColor,false);
                    colorBlue.setImageResource(R.drawable.highlight_color_5);
                    editor.setChainParam(adjustType,this.highlightValue,colorMode);
                }
                break;
                case 0xFFCC32E8:{
                    applyColorValue(highlightColor,false);
                    colorPurple.setImageResource(R.drawable.highlight_color_6);
                    editor.setChainParam(adjustType,this.highlightValue,colorMode);
                }
                break;
                default:{
                    setColorBitmap(0);
                    this.colorSeekBar.setProgress(0f);
                }
                break;
            }
        }
    }

    /**
     * Looks up the panel's views from the activity; they exist only after the parameter stub is
     * inflated, so setupParamPanel calls this right after inflate and before wiring any listener.
     */
    public void bindViews() {
        colorPanel = this.activity.findViewById(R.id.adjust_color_panel);
        btnShadow = activity.findViewById(R.id.btn_shadow);
        btnHighlight = activity.findViewById(R.id.btn_highlight);
        colorRed = activity.findViewById(R.id.color_red);
        colorOrange = activity.findViewById(R.id.color_orange);
        colorYellow = activity.findViewById(R.id.color_yellow);
        colorGreen = activity.findViewById(R.id.color_green);
        colorBlue = activity.findViewById(R.id.color_blue);
        colorPurple = activity.findViewById(R.id.color_purple);
        this.colorSeekBar = activity.findViewById(R.id.color_seek_bar);
        colorList = activity.findViewById(R.id.color_list);

        this.centreSeekBar = activity.findViewById(R.id.centre_seek_bar);
        this.btnAdjustCancel = activity.findViewById(R.id.btn_adjust_cancel);
        this.btnAdjustDone = activity.findViewById(R.id.btn_adjust_done);
        this.itemName = activity.findViewById(R.id.item_name);
        this.btnResetAdjust = activity.findViewById(R.id.btn_reset_adjust);
        this.tempSeekBar = activity.findViewById(R.id.temp_seek_bar);
        this.tintSeekBar = activity.findViewById(R.id.tint_seek_bar);
    }

    /**
     * Returns null until the constructor has created the adapter.
     */
    public List<AdjustItem> getItems() {
        if (this.adapter == null)
            return null;
        return this.adapter.getItems();
    }

    public AdjustItem getCurrentItem(){
        return this.currentItem;
    }

    /**
     * True when any item has hasAdjusted set by Done; false when there is no adapter.
     */
    public boolean hasAnyAdjusted() {
        if (this.adapter == null)
            return false;
        List<AdjustItem> items = this.adapter.getItems();
        for (AdjustItem item : items) {
            if (item.hasAdjusted)
                return true;
        }
        return false;
    }
}
