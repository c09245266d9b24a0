/*
 * Drives TransformView with synthetic touches on a 400 by 400 view and reads back the translation
 * its listener reports. It checks that a pinch re-bounds content so it can still be dragged, and
 * that the view draws.
 */
package com.prilaren.indieb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransformViewTest {

    /** The last translation reported, as fractions of the size. */
    private final float[] reported = new float[2];

    private TransformView view() {
        TransformView view = new TransformView(RuntimeEnvironment.getApplication());
        view.setTransformListener(new TransformView.TransformListener() {
            @Override
            public void onTransformChanged(float transX, float transY, float scaleX, float scaleY, float rotation) {
                reported[0] = transX;
                reported[1] = transY;
            }

            @Override
            public void onTransformEnd() {
            }

            @Override
            public void onAligned() {
            }

            @Override
            public void onStart() {
            }
        });
        // Sizes the view directly, with no layout pass or parent needed.
        view.initSize(400, 400);
        return view;
    }

    /** One event with a finger at each x, all on y 200. */
    private static void touch(TransformView view, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // For pointer down and up, the shift stores pointer index 1 in the action, so the second
        // finger is the one added or lifted; other actions pass unchanged.
        int masked = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP
                ? action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        // Both times are 0 and both precisions are 1; meta state, buttons, device, edge flags,
        // source and flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, masked, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchThatShrinksContentNearTheEdgeLeavesItMovable() {
        TransformView view = view();
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_MOVE, 380); // near the edge of the ±400 box at scale 1
        touch(view, MotionEvent.ACTION_UP, 380);

        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 100, 300);
        touch(view, MotionEvent.ACTION_MOVE, 150, 250); // half the distance: scale 0.5, box ±300
        touch(view, MotionEvent.ACTION_POINTER_UP, 150, 250);

        touch(view, MotionEvent.ACTION_DOWN, 200);
        // The expected value traces the clamp. The pinch keeps its midpoint at 200, so it adds no
        // translation, yet the 380 offset must end at the ±300 edge. This 10-pixel drag left then
        // gives 300 - 10 = 290, reported as 290/400.
        touch(view, MotionEvent.ACTION_MOVE, 190);
        assertEquals(290 / 400f, reported[0], 1e-4);
    }

    @Test
    public void theViewDrawsItsOwnGuideLines() {
        // A view flagged willNotDraw skips its own onDraw, so its guide lines would never appear.
        assertFalse(view().willNotDraw());
    }
}
