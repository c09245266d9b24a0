/*
 * Draws colored, semi-transparent rectangles over a strip and keeps undo and redo stacks of them.
 * addRect starts an open rectangle that extendRect and closeRect can only widen to the right;
 * closeRect ends that open state. undo and redo move the last rectangle between the two lists.
 * Colors come from a rectangle's position in the list, cycling through six.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class EffectMaskView extends LinearLayout {

    private List<Rect> rects;
    private List<Rect> undoneRects;
    private Rect currentRect;
    private Paint paint;
    private int[] colors = {0xff4892c6, 0xff8b5cd1, 0xffe258a3, 0xff6e81cd, 0xff6ecd7e, 0xfff9b062};

    public EffectMaskView(Context context) {
        super(context);
        paint = new Paint();
        setBackgroundColor(0x00000000);
        setAlpha(.8f);
    }

    /**
     * The list keeps the caller's own Rect object, so later widening changes that object too.
     */
    public void addRect(Rect rect) {
        if (rects == null) rects = new ArrayList<>();
        rects.add(rect);
        if (undoneRects != null) undoneRects.clear();
        currentRect = rect;
    }

    /**
     * After this, extendRect has no target until the next addRect.
     */
    public void closeRect(int endPos) {
        if (currentRect == null) return;
        if (endPos > currentRect.right) {
            currentRect.right = endPos;
            invalidate();
        }
        currentRect = null;
    }

    public void undo() {
        if (rects == null || rects.size() <= 0) return;
        if (undoneRects == null) {
            undoneRects = new ArrayList<>();
        }
        // New rects clear this stack, so a redo after addRect has nothing to restore.
        undoneRects.add(rects.remove(rects.size() - 1));
        invalidate();
    }

    public void redo() {
        if (undoneRects == null || rects == null || undoneRects.size() <= 0) return;
        rects.add(undoneRects.remove(undoneRects.size() - 1));
        invalidate();
    }

    /**
     * A smaller endPos is ignored, so the right edge never moves left.
     */
    public void extendRect(int endPos) {
        if (currentRect == null) return;
        if (endPos > currentRect.right) {
            currentRect.right = endPos;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (rects == null || rects.size() <= 0) return;

        for (int i = 0; i < rects.size(); i++) {
            // The seventh rectangle reuses the first color. Because color follows position, a
            // redone rectangle regains its earlier color.
            paint.setColor(colors[i % 6]);
            canvas.drawRect(rects.get(i), paint);
        }
    }
}
