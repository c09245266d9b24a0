/*
 * Adds sparkle points over the bright spots of an image. drawStars renders a luminance-threshold
 * pass offscreen at a fixed working size and reads the pixels back. It scans them for dense bright
 * areas and merges nearby hits into clusters. The point pass gets their positions and brightnesses
 * and draws the star texture over the input at the output size. threshold, limit and hasStars
 * persist across calls, so a search raised in one frame carries into later frames, and copyTexture
 * runs a separate add-blend pass.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.indieb.cache.TextureLoader;
import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.chain.PrequelFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DiscoStarFilter extends PrequelFilter {
    private int width;
    private int height;
    private RenderTarget[] frameBuffers;
    private List<QuadShaderFilter> passes;
    private LumThresholdFilter starPass;
    private DiscoPointFilter sparkPass;
    private QuadShaderFilter copyPass;
    private int starTextureId;
    private float threshold;
    private float limit;
    private boolean hasStars;
    /**
     * When true, drawStars always uses seed 47, so the brightness jitter repeats from call to
     * call.
     */
    private boolean FIXED_SEED;

    public DiscoStarFilter() {
        width = 512;
        height = 512;
        starTextureId = -1;
        threshold = 0.1f;
        limit = 0.5f;
        hasStars = false;
        FIXED_SEED = false;
        passes = new ArrayList<>();
        starPass = new LumThresholdFilter();
        sparkPass = new DiscoPointFilter();
        copyPass = new AddBlendFilter();
        passes.add(starPass);
        passes.add(sparkPass);
        passes.add(copyPass);
        //fbo
        frameBuffers = new RenderTarget[1];
        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i] = new RenderTarget();
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    private float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public void destroy() {
        super.destroy();
        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i].release();
        }
        for (int i = 0; i < passes.size(); i++) {
            passes.get(i).destroy();
        }
        GLES20.glDeleteTextures(1, new int[]{starTextureId}, 0);
        starTextureId = -1;
    }

    /**
     * params needs at least four entries: a 0..1 mix from threshold to limit, star size and
     * velocity each mapped to 0..0.5, and brightness passed through.
     */
    public void drawStars(int texId, int outputWidth, int outputHeight, float[] params, boolean randomSeed) {
        if (starTextureId == -1) {
            Log.e("PrequelDiscoStarFilter", "draw: starTexId=-1");
            return;
        }
        Random random = new Random(47);
        if (!FIXED_SEED && randomSeed) {
            random = new Random(System.currentTimeMillis());
        }

        float randomScale = params[0];
        float size = lerp(0, 0.5f, params[1]);
        float velocity = lerp(0, 0.5f, params[2]);
        float brightness = params[3];

        // input size
        int fTmpWidth = width;
        // Detection runs at the 512x512 field size whatever the output size is; the output size is
        // used only for the final draw.
        int fTmpHeight = height;
        int tmpTextureId = -1;

        //光源坐标
        List<Float> srcPointList = new ArrayList<>();
        // Loops until a scan yields clusters or threshold passes limit; each failed pass raises
        // threshold by 0.1 while limit stops at 0.7, so the loop is bounded.
        while (srcPointList.isEmpty()) {
            //光源纹理
            GLES20.glViewport(0, 0, fTmpWidth, fTmpHeight);
            frameBuffers[0].bind(fTmpWidth, fTmpHeight);
            starPass.draw(new int[]{texId}, fTmpWidth, fTmpHeight, new float[]{lerp(threshold, limit, randomScale), 20f, size});
            ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(fTmpWidth * fTmpHeight * 4).order(ByteOrder.nativeOrder());
            // Reads the thresholded frame back from the bound framebuffer; only the first byte of
            // each RGBA pixel (red) is tested below.
            GLES20.glReadPixels(0, 0, fTmpWidth, fTmpHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            tmpTextureId = frameBuffers[0].getTextureId();
            frameBuffers[0].unbind();

            //像素扫描（追光点采样）
            byte pixels[] = new byte[pixelBuffer.capacity()];
            pixelBuffer.get(pixels);
            // At width 512, areaRadius is 34 and the step 512/400f is 1.28, which the int casts
            // truncate to 1. A row that produced samples advances by (int)(34*0.25) = 8 plus that
            // step, or 9 rows.
            int areaRadius = fTmpWidth / 15;
            int sampleCount;
            // rows without samples advance by the small step only
            for (int j = 0; j < fTmpHeight; j = (int) ((int) (j + Math.min(1, sampleCount) * areaRadius * 0.25) + fTmpWidth / 400f)) {
                sampleCount = 0;
                for (int i = 0; i < fTmpWidth; i += fTmpWidth / 400f) {
                    // A red value above 5 starts a count over the surrounding areaRadius-wide
                    // square. The point is kept only when more than areaRadius pixels there are
                    // non-zero, and counting stops once that is reached.
                    if ((pixels[i * 4 + j * fTmpWidth * 4] & 0xFF) > 5) {
                        int count = 0;
                        for (int y = Math.max(0, j - areaRadius / 2); y < Math.min(j + areaRadius / 2, fTmpHeight); y++) {
                            for (int x = Math.max(0, i - areaRadius / 2); x < Math.min(i + areaRadius / 2, fTmpWidth); x++) {
                                if ((pixels[x * 4 + y * fTmpWidth * 4] & 0xFF) > 0) {
                                    count++;
                                }
                                if (count > areaRadius) {
                                    break;
                                }
                            }
                            if (count > areaRadius) {
                                break;
                            }
                        }
                        if (count > areaRadius) {
                            srcPointList.add((float) i);
                            srcPointList.add((float) j);
                            sampleCount++;
                        }
                        // After any pixel above 5, kept or not, the scan skips ahead half an
                        // areaRadius along the row.
                        i += areaRadius * 0.5;
                    }
                }
            }

            //光点分散（避免同一光源生成太多光点）
            List<Float> dstPointList = new ArrayList<>();
            List<Float> brightList = new ArrayList<>();
            float avgX = 0;
            float avgY = 0;
            float lastX = 0;
            float lastY = 0;
            int currentPointCount = 0;
            int maxPointCount = 0;
            // Merges consecutive hits in scan order: a hit within 0.8*areaRadius of the previous
            // one joins the cluster, otherwise the cluster is emitted and a new one begins. A zero
            // average marks that no cluster is open.
            for (int i = 0; i < srcPointList.size(); i += 2) {
                if (avgX == 0 && avgY == 0) {
                    lastX = srcPointList.get(i);
                    lastY = srcPointList.get(i + 1);
                    avgX = srcPointList.get(i);
                    avgY = srcPointList.get(i + 1);
                    currentPointCount = 1;
                    continue;
                }
                if (distance(lastX, lastY, srcPointList.get(i), srcPointList.get(i + 1)) < areaRadius * 0.8) {
                    avgX = (avgX + lastX) * 0.5f;
                    avgY = (avgY + lastY) * 0.5f;
                    lastX = srcPointList.get(i);
                    lastY = srcPointList.get(i + 1);
                    currentPointCount++;
                    continue;
                }
                // Emitted points are mapped to -1..1, so a cluster centred at x=256 of 512 becomes
                // 0, and its hit count becomes the raw brightness.
                dstPointList.add(((avgX + lastX) * 0.5f / fTmpWidth) * 2 - 1);
                dstPointList.add(((avgY + lastY) * 0.5f / fTmpHeight) * 2 - 1);
                brightList.add((float) currentPointCount);
                maxPointCount = Math.max(maxPointCount, currentPointCount);

                avgX = srcPointList.get(i);
                avgY = srcPointList.get(i + 1);
                lastX = srcPointList.get(i);
                lastY = srcPointList.get(i + 1);
                currentPointCount = 1;
            }
            if (srcPointList.size() > 0) {
                dstPointList.add(((avgX + lastX) * 0.5f / fTmpWidth) * 2 - 1);
                dstPointList.add(((avgY + lastY) * 0.5f / fTmpHeight) * 2 - 1);
                maxPointCount = Math.max(maxPointCount, currentPointCount);
                brightList.add((float) currentPointCount);
            }

            if (!dstPointList.isEmpty()) {
                hasStars = true;

                float[] posData = new float[dstPointList.size()];
                for (int i = 0; i < posData.length; i++) {
                    posData[i] = dstPointList.get(i);
                }
                float[] brightData = new float[dstPointList.size() / 2];
                for (int i = 0; i < brightData.length; i++) {
                    // delta runs from 1 for a single-hit cluster to 2 for the largest; with
                    // maxPointCount 5 and 3 hits, delta is 1.5, and nextInt(20)=10 gives
                    // (0.8+0.1)*1.5*2 = 2.7.
                    float delta = maxPointCount > 1 ? (brightList.get(i) - 1) / (maxPointCount - 1) + 1 : 1;
                    brightData[i] = (0.8f + random.nextInt(20) / 100f) * delta * 2;
                }
                sparkPass.setVertexData(posData);
                sparkPass.setBrightnessData(brightData);
            } else if (!hasStars) {
                threshold += 0.1f;
                limit += 0.1f;
                limit = Math.min(limit, 0.7f);
            }

            if (hasStars || threshold > limit) {
                if (dstPointList.isEmpty()) {
                    // With nothing found, the point pass still gets one-element zero arrays before
                    // the final draw.
                    sparkPass.setVertexData(new float[]{0});
                    sparkPass.setBrightnessData(new float[]{0});
                }
                break;
            }

            // This line is reached only when dstPointList is empty, so the while condition holds
            // and the next pass uses the raised threshold.
            srcPointList = dstPointList;
        }

        //复制原图+光点群
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // Textures are passed in this order: star sprite, thresholded frame, original input.
        sparkPass.draw(new int[]{starTextureId, tmpTextureId, texId}, outputWidth, outputHeight, new float[]{velocity, brightness});
    }

    public void copyTexture(int texId, int fromTexId, int outputWidth, int outputHeight) {
        // Blends fromTexId with texId through the add-blend pass, using the single parameter 1.
        copyPass.draw(new int[]{texId, fromTexId}, outputWidth, outputHeight, new float[]{1f});
    }

    public void loadStarTexture(String path) {
        starTextureId = TextureLoader.loadTextureIdSafe(path);
    }

    //需要使用固定随机种子
    public void setFixedSeed(boolean fixed) {
        FIXED_SEED = fixed;
    }
}
