/*
 * Computes centered rectangles of a target width-to-height ratio around or inside a frame. The
 * crop variants widen or heighten the frame so it stays whole, so edges may go negative. The fit
 * variants shrink it to the largest centered rect inside. A tolerance returns the untouched frame
 * when the ratios are already close enough.
 */
package com.prilaren.indieb.util;

import android.graphics.Rect;

public class CropRectCalculator {

    /**
     * 求出包含完整画面且为指定比例的区域（可超出原画面范围）
     */
    public static Rect cropRectForRatio(int inputWidth, int inputHeight,
                                        float targetRatio) {
        return cropRectForRatioWithTolerance(inputWidth, inputHeight, targetRatio, 0);
    }

    /**
     * 求出包含完整画面且为指定比例的区域，比例误差在容忍度内时返回原画面
     *
     * @param targetRatio 目标长宽比
     * @param tolerance   容许误差
     */
    public static Rect cropRectForRatioWithTolerance(int inputWidth, int inputHeight,
                                                     float targetRatio, float tolerance) {
        float originRatio = 1f * inputWidth / inputHeight;
        if (Math.abs(originRatio - targetRatio) <= tolerance) {//容错
            return new Rect(0, 0, inputWidth, inputHeight);
        }
        // Too narrow: keep the height, then widen and center. A 100x100 frame at ratio 2 gives
        // width 200 and left -50, so Rect(-50, 0, 150, 100).
        if (originRatio < targetRatio) {
            int adjustWidth = (int) (inputHeight * targetRatio);
            int adjustLeft = (int) ((adjustWidth - inputWidth) / -2f);
            return new Rect(adjustLeft, 0, adjustLeft + adjustWidth, inputHeight);
        } else if (originRatio > targetRatio) {
            // Too wide: keep the width and extend the height evenly above and below, so the top
            // offset comes out negative.
            int adjustHeight = (int) (inputWidth / targetRatio);
            int adjustTop = (int) ((adjustHeight - inputHeight) / -2f);
            return new Rect(0, adjustTop, inputWidth, adjustTop + adjustHeight);
        }
        // Reached when the ratios are equal but the tolerance is negative, or when either ratio is
        // NaN.
        return new Rect(0, 0, inputWidth, inputHeight);
    }

    /**
     * 求出原画面内居中且为指定比例的最大区域
     */
    public static Rect fitRectForRatio(int inputWidth, int inputHeight,
                                       float targetRatio) {
        return fitRectForRatioWithTolerance(inputWidth, inputHeight, targetRatio, 0);
    }

    /**
     * 求出原画面内居中且为指定比例的最大区域，比例误差在容忍度内时返回原画面
     *
     * @param targetRatio 目标长宽比
     * @param tolerance   容许误差
     */
    public static Rect fitRectForRatioWithTolerance(int inputWidth, int inputHeight,
                                                    float targetRatio, float tolerance) {
        float originRatio = 1f * inputWidth / inputHeight;
        if (Math.abs(originRatio - targetRatio) <= tolerance) {//容错
            return new Rect(0, 0, inputWidth, inputHeight);
        }
        // Too narrow: keep the width and cut the height. A 100x100 frame at ratio 2 gives height
        // 50 and top 25, so Rect(0, 25, 100, 75).
        if (originRatio < targetRatio) {
            int adjustHeight = (int) (inputWidth / targetRatio);
            int adjustTop = (int) ((inputHeight - adjustHeight) / 2f);
            return new Rect(0, adjustTop, inputWidth, adjustTop + adjustHeight);
        } else if (originRatio > targetRatio) {
            // Too wide: keep the height and cut the width, centered horizontally.
            int adjustWidth = (int) (inputHeight * targetRatio);
            int adjustLeft = (int) ((inputWidth - adjustWidth) / 2f);
            return new Rect(adjustLeft, 0, adjustLeft + adjustWidth, inputHeight);
        }
        return new Rect(0, 0, inputWidth, inputHeight);
    }
}
