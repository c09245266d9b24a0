/*
 * A rating prompt whose five stars fade in one after another in a loop while its window is
 * attached. The Builder inflates dialog_rate, connects the rate and dislike buttons, and gathers
 * the star views in order. onAttachedToWindow starts animateStar(0), which fades in one star and,
 * 300 ms later on the main thread, moves to the next. The animating flag is the only stop signal:
 * dismiss and detachment clear it, and the next scheduled step then returns early.
 */
package com.prilaren.indieb.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.util.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends Dialog {

    /**
     * Filled by the Builder in star_1 to star_5 order, so the list index is the star's position.
     */
    public List<ImageView> starViews;
    /**
     * Checked before every step, and it also stops onAttachedToWindow from starting a second loop.
     */
    public boolean animating = false;

    public RateDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public RateDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public void animateStar(int index) {
        // Steps 0 through 4 assume exactly five stars, so any other count or a cleared flag ends
        // the loop here.
        if(starViews.size() != 5 || !animating){
            return;
        }

        ViewAnimator.fadeIn(starViews.get(index), 300, null);
        ThreadManager.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // After the fifth star all five are hidden, so the next pass starts blank: index 4
                // hides every star, then calls animateStar(0).
                if(index == 4){
                    for (ImageView starView : starViews) {
                        starView.setVisibility(View.INVISIBLE);
                    }
                }
                // The index wraps around: (4 + 1) % 5 = 0, and each earlier index moves on by one.
                animateStar((index + 1) % 5);
            }
        }, 300L);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // starViews is null only when the dialog was not made by the Builder; in that case no
        // animation starts.
        if (starViews != null && !animating) {
            animating = true;
            animateStar(0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animating = false;
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public RateDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RateDialog dialog = new RateDialog(context);
            View contentView = inflater.inflate(R.layout.dialog_rate, null);

            if (positiveListener != null) {
                TextView btnStart = contentView.findViewById(R.id.rate_now);
                btnStart.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }

            if (negativeListener != null) {
                TextView btnStart = contentView.findViewById(R.id.dislike);
                btnStart.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }

            // A fresh dialog always has null starViews, so this block always runs inside build.
            if(dialog.starViews == null){
                dialog.starViews = new ArrayList<>();

                dialog.starViews.add((ImageView) contentView.findViewById(R.id.star_1));
                dialog.starViews.add((ImageView) contentView.findViewById(R.id.star_2));
                dialog.starViews.add((ImageView) contentView.findViewById(R.id.star_3));
                dialog.starViews.add((ImageView) contentView.findViewById(R.id.star_4));
                dialog.starViews.add((ImageView) contentView.findViewById(R.id.star_5));
            }

            // The animation starts when the dialog's window is attached and runs until dismiss or
            // window detachment clears animating.

            dialog.setContentView(contentView);
            return dialog;
        }

    }
}
