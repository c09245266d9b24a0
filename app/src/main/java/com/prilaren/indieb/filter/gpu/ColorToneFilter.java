/*
 * Draws one input through a color-tone shader with three extra uniforms: a bypass flag as colour,
 * a float array as rgb, and an opacity. setToneRgb and setOpacity only store values, which reach
 * the shader on the next drawToTexture.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

public class ColorToneFilter extends GPUFilter {
    private float[] toneRgb = new float[] { 1f, 1f, 1f };
    private float opacity = 1f;

    private boolean bypassTone;
    private int rgbLocation;
    private int colourLocation;
    private int opacityLocation;

    public ColorToneFilter() {
        super(1);
        loadShaders("kira_default_vs", "kira_color_tone_fs");
    }

    @Override
    protected void setExtraUniforms() {
        GLES20.glUniform1i(colourLocation, bypassTone ? 1 : 0);
        // Uploads toneRgb.length floats, so an array longer than 3 sends every element.
        GLES20.glUniform1fv(rgbLocation, toneRgb.length, toneRgb, 0);
        GLES20.glUniform1f(opacityLocation, opacity);
    }

    @Override
    public void loadShaders(String vertexShader, String fragmentShader) {
        super.loadShaders(vertexShader, fragmentShader);
        rgbLocation = GLES20.glGetUniformLocation(programId, "rgb");
        colourLocation = GLES20.glGetUniformLocation(programId, "colour");
        opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * With bypass set, only the flag changes and the stored array is kept for later. Without
     * bypass, a null array or one shorter than 3 changes nothing, not even the flag. The array is
     * kept by reference, so later writes by the caller show on the next draw.
     */
    public void setToneRgb(float[] rgb, boolean bypassTone) {
        if (bypassTone) {
            this.bypassTone = true;
        } else {
            if (rgb != null && rgb.length >= 3) {
                this.bypassTone = false;
                toneRgb = rgb;
            }
        }
    }
}
