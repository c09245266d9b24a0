/*
 * Single-input directional blur: setStrengthAndAngle stores a strength and an angle in degrees,
 * and at draw time setExtraUniforms turns them into a per-texel direction step and a ratio for the
 * motion-blur shader. A strength below 0.5 selects the weak preset slots (106, 108, 112), and any
 * other strength selects the strong ones (105, 107). These slots are read from
 * FilterPresets.params on every draw, so preset changes take effect without calling
 * setStrengthAndAngle again.
 */
package com.prilaren.indieb.filter.gpu;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * 运动模糊滤镜
 */

public class MotionBlurPass extends GPUFilter {

    private float strength;
    private PointF directionStep = new PointF(0, 0);
    private float angle;
    private float ratio;//weak: params[106], strong: params[105]
    private float angleOffset;

    private int directionLoc;
    private int ratioLoc;

    public MotionBlurPass() {
        super(1);
        loadShaders("kira_motion_blur_vs", "kira_motion_blur_fs");

    }
    /**
     * Gives a provisional direction and ratio from fixed factors, which setExtraUniforms replaces
     * on every draw. It divides by displayRect, so KiraEffectFilter calls setStrengthAndAngle
     * after onSizeChanged.
     */
    private void updateDirection() {
        ratio =1.45f;
        float factor = 1.45f;
        if (strength< 0.5) {
            ratio = 1.25f;
            factor = 1.5f;
        }
        directionStep.x = (float) (strength * factor * Math.cos(angle * Math.PI / 180) / displayRect.width());
        directionStep.y = (float) (strength * factor * Math.sin(angle * Math.PI / 180) / displayRect.height());
    }
    @Override
    protected void setExtraUniforms() {
        updateDirection();
        // angleOffset is a fraction of a turn; it is converted to degrees and added to the stored
        // angle.
        float angle = angleOffset * 360f;

        // Example, strong pass with defaults: ratio 0.35 + 1 = 1.35 and factor 0.45*3 = 1.35, so
        // at 45° on a 288-pixel-wide rect the x step is 1.35*0.7071/288 ≈ 0.0033. For weak passes,
        // a slot 106 of 0 (modes 1 and 2) switches the ratio to slot 112.
        if (strength < 0.5) {
            ratio = FilterPresets.params[106] + 1;
            if (FilterPresets.params[106] == 0) {
                ratio = FilterPresets.params[112];
            }
            float factor = FilterPresets.params[108] * 3;
            directionStep.x = (float) (strength * factor * Math.cos((this.angle + angle) * Math.PI / 180) / displayRect.width());
            directionStep.y = (float) (strength * factor * Math.sin((this.angle + angle) * Math.PI / 180) / displayRect.height());
        } else {
            ratio = FilterPresets.params[105] + 1;
            float factor = FilterPresets.params[107] * 3;
            directionStep.x = (float) (strength * factor * Math.cos((this.angle + angle) * Math.PI / 180) / displayRect.width());
            directionStep.y = (float) (strength * factor * Math.sin((this.angle + angle) * Math.PI / 180) / displayRect.height());
        }
        GLES20.glUniform2f(directionLoc, directionStep.x, directionStep.y);
        GLES20.glUniform1f(ratioLoc, ratio);
    }

    @Override
    public void loadShaders(String vsStringIndex,String fsStringIndex) {
        super.loadShaders(vsStringIndex,fsStringIndex);
        directionLoc = GLES20.glGetUniformLocation(programId, "directionalTexelStep");
        ratioLoc = GLES20.glGetUniformLocation(programId, "ratio");
    }

    public void setStrengthAndAngle(float strength, float angle) {
        this.strength = strength;
        this.angle = angle;
        updateDirection();
    }
}
