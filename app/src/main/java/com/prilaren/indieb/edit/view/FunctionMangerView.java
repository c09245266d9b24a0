/*
 * A LinearLayout of function buttons that returns the editing screen to its neutral tool state.
 * When an EditActivity has been assigned to the public field, resetState hides the panels and the
 * frame-edit fragment, disables transforms, fades out the restore and withdraw buttons, and
 * dismisses the toast and color picker. It then shows the save, back and tool buttons, and finally
 * deselects every child.
 */
package com.prilaren.indieb.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.util.ViewAnimator;
import com.prilaren.indieb.view.CanvasOpToast;

public class FunctionMangerView extends LinearLayout {

    public EditActivity activity;

    public FunctionMangerView(Context context) {
        super(context);
    }

    public FunctionMangerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetState(){

        // Without an activity, only the child deselection below runs.
        if (activity!=null){
            activity.hideAllPanels();
            activity.disableTransforms();
            if (activity.frameEditFrag != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.hide(activity.frameEditFrag);
                transaction.commit();

            }
            // Only restore's visibility is checked, yet withdraw is faded too; the two are handled
            // as a pair.
            if(activity.btnRestore.getVisibility() == View.VISIBLE){
                ViewAnimator.fadeOut(activity.btnRestore,250,null);
                ViewAnimator.fadeOut(activity.btnWithdraw,250,null);
            }
            CanvasOpToast opToast = activity.opToast;
            if (opToast!=null){
                opToast.hide();
            }
            if (activity.canvasPanel!=null){
                activity.canvasPanel.hideColorPicker(true);
            }

            activity.btnSave.setVisibility(VISIBLE);
            activity.btnBack.setVisibility(VISIBLE);

            activity.frameProgressBar.setMaskVisibility(INVISIBLE);
            activity.showToolButtons();

        }

        // Clears selection on each child so no function button stays highlighted.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(false);
        }
    }
}
