/*
 * Binds the Yes and No buttons of an inflated row to one listener, which gets true for Yes and
 * false for No.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import lib.modules.feedback.FeedbackIds;

/**
 * The "Is your problem solved?" row with its Yes and No buttons.
 */
public class MessageAskHolder extends RecyclerView.ViewHolder {

    /**
     * Both click lambdas capture the listener, so a null listener fails only when a button is
     * tapped, not here.
     */
    public MessageAskHolder(View itemView, final AskClickListener listener) {
        super(itemView);
        itemView.findViewById(FeedbackIds.ask_yes).setOnClickListener(v -> listener.onClick(true));
        itemView.findViewById(FeedbackIds.ask_no).setOnClickListener(v -> listener.onClick(false));
    }

    public interface AskClickListener {

        void onClick(boolean isYes);
    }
}
