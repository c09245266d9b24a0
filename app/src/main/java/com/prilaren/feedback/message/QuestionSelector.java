/*
 * Fills a recycled row with one clickable TextView per preset question.
 */
package com.prilaren.feedback.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

/**
 * The row of preset questions: one line of text per question, a tap picks it.
 */
public class QuestionSelector extends RecyclerView.ViewHolder {

    public QuestionSelector(View itemView) {
        super(itemView);
    }

    void setQuestions(List<AppQuestion> questions, final OnQuestionClickListener listener) {
        // The row's view must be a ViewGroup; clearing it first drops questions left from an
        // earlier bind.
        ViewGroup group = (ViewGroup) itemView;
        group.removeAllViews();
        for (final AppQuestion question : questions) {
            TextView text = new TextView(group.getContext());
            // Padding is in pixels, not dp.
            text.setPadding(0, 12, 0, 12);
            text.setText(question.getQuestion());
            // Each line reports its own question to the listener.
            text.setOnClickListener(v -> listener.onQuestionClick(question));
            group.addView(text);
        }
    }

    public interface OnQuestionClickListener {

        void onQuestionClick(AppQuestion question);
    }
}
