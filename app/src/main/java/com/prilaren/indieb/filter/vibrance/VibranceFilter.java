/*
 * Adjusts vibrance with a shader that reads a blurred copy of the input as its overlay texture and
 * a tone curve sent as uniform arrays. setValue passes the value through range with bounds -1 and
 * 1 before calling setVibrance. For non-negative values, setVibrance blends the curve's y points
 * from xsCurve toward targetCurve and recomputes the spline tangents. onPreDraw repeats this each
 * frame. onDraw renders the blur pass, hands its texture to the base class as textureId, then
 * draws.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.blend.effects.BlurPass;
import com.prilaren.indieb.filter.preset.GlUtils;

import java.nio.FloatBuffer;

public class VibranceFilter extends BitmapOverlayFilter {
    private int xsLocation;
    private int ysLocation;
    private int msLocation;
    private int intensityLocation;

    private int cachedTexture = -1;
    private boolean cacheDirty;
    private boolean useCache;

    private float vibrance;

    /**
     * Curve points on a 0 to 255 scale. xsCurve, ysCurve and targetCurve must have the same
     * length, and computeSpline replaces msCurve with one tangent per point.
     */
    private float[] xsCurve = new float[]{0.0F, 1.0F, 2.0F, 10.0F, 92.0F, 220.0F, 255.0F};
    private float[] ysCurve = new float[]{0.0F, 1.0F, 5.0F, 10.0F, 92.0F, 220.0F, 255.0F};
    private float[] targetCurve = new float[]{0.0F, 1.0F, 5.0F, 10.0F, 200.0F, 235.0F, 255.0F};
    private float[] msCurve = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};

    private BlurPass blurPass = new BlurPass(2.0F);
    private RenderTarget resources = new RenderTarget();

    public VibranceFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", GlUtils
                .readShaderFromRawResource(R.raw.filter_vibrance_pub_fs));
    }

    private void setVibrance(final float vibrance) {
        this.vibrance = vibrance;
        if (vibrance >= 0.0F) {
            int i;
            for (i = 0; i < ysCurve.length; ++i) {
                // Linear blend: at vibrance 0 each y equals x, and at 1 it equals targetCurve. At
                // 0.5, the fifth point becomes 92 + (200 - 92) * 0.5 = 146.
                ysCurve[i] = xsCurve[i] + (targetCurve[i] - xsCurve[i]) * vibrance;
            }

            computeSpline(xsCurve, ysCurve);
        }

        // Deferred through runOnDraw. The lambda reads the curve fields when it runs, so it sends
        // whatever arrays computeSpline last stored.
        runOnDraw(() -> {
            GLES20.glUniform1fv(xsLocation, xsCurve.length, xsCurve, 0);
            GLES20.glUniform1fv(ysLocation, ysCurve.length, ysCurve, 0);
            GLES20.glUniform1fv(msLocation, msCurve.length, msCurve, 0);
            GLES20.glUniform1f(intensityLocation, vibrance);
        });
    }

    // Computes monotone cubic spline tangents for the curve points.
    private void computeSpline(final float[] x, final float[] y) {
        int n = x.length;
        float[] d = new float[n];
        float[] m = new float[n];

        // d holds each segment's secant slope, and each interior tangent starts as the mean of its
        // two neighbouring slopes. For target points (0,0), (1,1), (2,5), this gives d0 = 1, d1 =
        // 4 and m1 = 2.5. The x values must strictly increase, or the division yields infinity or
        // NaN.
        for (int i = 0; i < n - 1; ++i) {
            d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
            if (i > 0) {
                m[i] = (d[i - 1] + d[i]) / 2.0F;
            }
        }

        // Each end tangent copies the nearest secant slope.
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        int[] to_fix = new int[n];
        int k = 0;

        int i;
        // On a flat segment, both end tangents are forced to zero so the curve stays flat there.
        for (i = 0; i < n - 1; ++i) {
            if (d[i] == 0.0F) {
                to_fix[k++] = i;
            }
        }

        for (i = 0; i < k; ++i) {
            m[to_fix[i] + 1] = 0.0F;
            m[to_fix[i]] = 0.0F;
        }

        float[] alpha = new float[n];
        float[] beta = new float[n];
        float[] tau = new float[n];
        float[] distance = new float[n];

        // alpha and beta compare each tangent with its segment's slope. On a flat segment d is 0,
        // so both come out as NaN, which fails the distance test below and leaves the zeroed
        // tangents alone.
        for (i = 0; i < n - 1; ++i) {
            alpha[i] = m[i] / d[i];
            beta[i] = m[i + 1] / d[i];
            distance[i] = (float) Math.pow(alpha[i], 2.0D) + (float) Math.pow(beta[i], 2.0D);
            tau[i] = 3.0F / ((float) Math.sqrt(distance[i]));
        }

        int[] to_fix2 = new int[n];
        k = 0;

        for (i = 0; i < n - 1; ++i) {
            // When alpha² + beta² exceeds 9, tau = 3 / sqrt(distance) scales both tangents back
            // onto the circle of radius 3, which keeps the segment monotone.
            if (distance[i] > 9.0F) {
                to_fix2[k++] = i;
            }
        }

        for (i = 0; i < k; ++i) {
            int idx = to_fix2[i];
            m[idx] = tau[idx] * alpha[idx] * d[idx];
            m[idx + 1] = tau[idx] * beta[idx] * d[idx];
        }

        xsCurve = x;
        ysCurve = y;
        msCurve = m;
    }

    /**
     * Counts as neutral when vibrance is within 1e-4 of zero.
     */
    public boolean isNeutral() {
        return Math.abs(vibrance - 0.0F) <= 1.0E-4D;
    }

    public void setCacheDirty(boolean cacheDirty) {
        this.cacheDirty = cacheDirty;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{cachedTexture}, 0);
        blurPass.destroy();
        if (resources != null) {
            resources.release();
        }
    }

    @Override
    public int onDraw(int tex, FloatBuffer position, FloatBuffer uv) {
        // with caching on, the blurred texture is only rebuilt when marked dirty
        if (useCache) {
            // With caching on, the blur runs only on first use or after setCacheDirty(true).
            // Without caching, it runs on every draw.
            if (cachedTexture == -1 || cacheDirty) {
                cachedTexture = blurPass.render(tex, position, uv);
                cacheDirty = false;
            }
        } else {
            cachedTexture = blurPass.render(tex, position, uv);
        }

        // The blurred texture becomes the base class's overlay input, while the original tex is
        // returned to the caller.
        textureId = cachedTexture;
        super.onDraw(tex, position, uv);

        return tex;
    }

    @Override
    public void onInit() {
        super.onInit();
        xsLocation = GLES20.glGetUniformLocation(getProgram(), "xs");
        ysLocation = GLES20.glGetUniformLocation(getProgram(), "ys");
        msLocation = GLES20.glGetUniformLocation(getProgram(), "ms");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        blurPass.init();
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // Queues the uniform upload again on every frame, and reruns the curve fit when vibrance
        // is non-negative.
        setVibrance(vibrance);
        blurPass.prepare();
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        setVibrance(range(value, -1.0F, 1.0F));
    }
}
