/*
 * Renders a starburst over a source texture in three passes that share two render targets.
 * drawStars first thresholds the source at 512x512 into frameBuffers[0] and reads the pixels back.
 * It scores bright grid points by the brightness around them, thins them so chosen points keep a
 * minimum spacing, and ranks them by how many candidates each absorbed. The survivors become
 * positions and brightness for the point-sprite filter, which draws into frameBuffers[1] at output
 * size. The blend filter then combines that layer with the source in whatever target is current
 * after the unbind. setStarTextures must run first; until then drawStars logs and returns.
 */
package com.prilaren.indieb.filter.disco;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;

import com.prilaren.indieb.cache.TextureLoader;
import com.prilaren.indieb.chain.PrequelFilter;
import com.prilaren.indieb.gl.util.RenderTarget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class DiscoMultiStarFilter extends PrequelFilter {
    /**
     * Holds the three child filters so that reset can reach all of them in one loop.
     */
    private List<QuadShaderFilter> filters;

    private QuadShaderFilter thresholdFilter;
    private DiscoMultiPointFilter discoFilter;
    private QuadShaderFilter blendFilter;

    /**
     * Index 0 receives the 512x512 threshold image and index 1 the star layer at output size.
     */
    private RenderTarget[] frameBuffers = new RenderTarget[2];
    /**
     * When true, drawStars always uses the fixed seed. When false, a clock seed is used only if
     * randomCenter is passed.
     */
    private boolean randomized = false;

    /**
     * Passed to BlendAllFilter as values[1] to select its blend mode.
     */
    private int mode = 1;
    /**
     * -1 means setStarTextures has not run; drawStars refuses to draw while it holds.
     */
    private int starTexId = -1;
    /**
     * drawStars pads this list to four entries with -1. inputTextureIds keeps the list as loaded.
     */
    private List<Integer> textureIds = new ArrayList<>();
    private List<Integer> inputTextureIds = new ArrayList<>();

    /**
     * The threshold parameter is lerped across this range. Both ends rise by 0.2 after each empty
     * pass, as long as no pass has ever found points, and the upper end is capped at 0.7.
     */
    private float thresholdMin = 0.1f;

    private float thresholdMax = 0.5f;
    /**
     * Only ever set to true, so once any pass finds points the threshold range stops moving.
     */
    private boolean hasPoints = false;

    public DiscoMultiStarFilter() {
        this.filters = new ArrayList<>();

        this.thresholdFilter = new LumThresholdFilter();

        this.discoFilter = new DiscoMultiPointFilter();
        this.blendFilter = new BlendAllFilter();

        filters.add(thresholdFilter);
        filters.add(discoFilter);
        filters.add(blendFilter);

        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i] = new RenderTarget();
        }
    }


    private float distance(float x1, float y1, float x2, float y2) {
        float disX = x1 - x2;
        float disY = y1 - y2;
        return (float) Math.sqrt(disX * disX + disY * disY);

    }

    /**
     * For example, lerp(0.1, 0.5, 0.5) = 0.3.
     */
    private float lerp(float start, float end, float t) {
        return start + t * (end - start);
    }

    /**
     * Clears both render targets and resets every child filter. Thresholds, hasPoints and loaded
     * textures are kept.
     */
    @Override
    public void reset() {
        super.reset();
        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i].clear();
        }
        for (int i = 0; i < filters.size(); i++) {
            QuadShaderFilter filter = filters.get(i);
            filter.reset();
        }
    }

    /**
     * The first path becomes the main star texture and the rest follow in order. Both lists are
     * cleared first, so a second call replaces the whole set. An empty list fails at get(0).
     */
    public void setStarTextures(List<String> textures) {
        inputTextureIds.clear();
        textureIds.clear();
        this.starTexId = TextureLoader.loadTextureIdSafe(textures.get(0));
        inputTextureIds.add(starTexId);
        for (String tex : textures.subList(1, textures.size())) {
            inputTextureIds.add(TextureLoader.loadTextureIdSafe(tex));
        }
        textureIds.addAll(inputTextureIds);
    }

    /**
     * prequelParams needs at least eight values: threshold, quantity, angle, four scales and
     * opacity, in that order. texId is the source: it is thresholded, passed to the star pass in
     * slot 2, and blended under the stars.
     */
    public void drawStars(int texId, int width, int height,
                          float[] prequelParams, boolean randomCenter) {

        // 如果没有导入贴纸
        if (starTexId == -1) {
            Log.e("DiscoMultiStarFilter", "draw: starTexId=-1");
            return;
        }

        long t1 = System.currentTimeMillis();

        // Point detection always runs at this fixed square size, so the grid spacing, the window
        // and the merge radius are all measured in these pixels, whatever the output size.
        int starSourceSize = 512;

        Random seededRandom;
        if (!randomized && randomCenter) {
            seededRandom = new Random(System.currentTimeMillis());
        } else {
            seededRandom = new Random(47);
        }

        // 参数
        float prequelParams_thresold = prequelParams[0];
        float prequelParams_quantity = prequelParams[1];
        float prequelParams_angle = prequelParams[2];
        float prequelParams_scale1 = prequelParams[3];
        float prequelParams_scale2 = prequelParams[4];
        float prequelParams_scale3 = prequelParams[5];
        float prequelParams_scale4 = prequelParams[6];


        float prequelParams_opacity = prequelParams[7];

        // 从亮度图取点
        List<Float> point2;
        int thresholTexId = -1;

        point2 = new ArrayList<>();
        // Repeats thresholding with a rising range until a pass yields points. It also stops once
        // the range closes or once points have been found on an earlier call. Starting from
        // 0.1–0.5, empty passes move the range to 0.3–0.7, then 0.5–0.7, and so on, until min is
        // no longer below max.
        while (point2.isEmpty()) {
            System.out.println("thresoldMin " + thresholdMin);

            List<Pair<PointF, Float>> point2Weight;
            List<Pair<PointF, Float>> point2MergeCount;

            GLES20.glViewport(0, 0, starSourceSize, starSourceSize);
            frameBuffers[0].bind(starSourceSize, starSourceSize);

            //进行阈值提取
            thresholdFilter.draw(new int[]{texId}, starSourceSize, starSourceSize,
                    new float[]{lerp(thresholdMin, thresholdMax, prequelParams_thresold), 20f, 0.9f});
            ByteBuffer bb = ByteBuffer.allocateDirect(starSourceSize * starSourceSize * 4)
                    .order(ByteOrder.nativeOrder());
            // Reads back from frameBuffers[0] while it is bound, at 4 bytes per pixel, before the
            // target is unbound.
            GLES20.glReadPixels(0, 0, starSourceSize, starSourceSize, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);

            // Keeps this texture id for the star pass, which receives it in slot 1.
            thresholTexId = frameBuffers[0].getTextureId();
            frameBuffers[0].unbind();
            System.out.println("prequelParams_thresold " + prequelParams_thresold);
            System.out.println("prequelParams_quantity " + prequelParams_quantity);
            byte[] pixelsBytes = new byte[bb.capacity()];


            // 512 / 10 = 51. This value is both the size of the window scored around each
            // candidate and the minimum distance between chosen points.
            int stepPixel = Math.max(starSourceSize, starSourceSize) / 10;
            int blockPixel = 5;


            IntBuffer buffer = bb.asIntBuffer();
            buffer.rewind();

            point2Weight = new ArrayList<>();
            long t3 = System.currentTimeMillis();
            // sample the thresholded image on a 10-pixel grid
            for (int y = 0; y < starSourceSize; y += 10) {
                for (int x = 0; x < starSourceSize; x += 10) {
                    int pixel = buffer.get(y * starSourceSize + x);
                    // Takes bits 16–23 of the packed pixel as the brightness sample.
                    int r = (pixel >> 16) & 0xFF;

                    // Only grid samples above a cutoff that scales with the threshold parameter
                    // become candidates. With threshold 0, any nonzero sample qualifies.
                    if ((r / 255f) > 0.19607843f * prequelParams_thresold) {
                        //一个stepPixel 周边5*5

                        int radius = blockPixel;
                        Pair<PointF, Float> point;
                        float value = 0;
                        // Scores the candidate by summing samples every 5 pixels across the range
                        // from 25 pixels before it to 25 pixels after it, clipped to the image. An
                        // interior candidate sums 10 by 10 samples, so its score lies between 0
                        // and 100.
                        for (int f = Math.max(0, y - stepPixel / 2); f < Math.min(y + stepPixel / 2, starSourceSize); f += radius) {
                            for (int k = Math.max(0, x - stepPixel / 2); k < Math.min(x + stepPixel / 2, starSourceSize); k += radius) {

                                int pixel_tmp = buffer.get(f * starSourceSize + k);

                                int r_tmp = (pixel_tmp >> 16) & 0xFF;

                                value += ((r_tmp / 255f) - 0f);
                            }
                        }
                        point = new Pair<>(new PointF(x, y), value);

                        point2Weight.add(point);
                    }
                }
            }

            System.out.println("point2Weight.size " + point2Weight.size() + " " + (System.currentTimeMillis() - t3));
            //利用同样的方式，使得不要有太过靠近点
            Collections.sort(point2Weight, new Comparator<Pair<PointF, Float>>() {
                @Override
                public int compare(Pair<PointF, Float> o1, Pair<PointF, Float> o2) {
                    return Float.compare(o2.second, o1.second);
                }
            });


            long t2 = System.currentTimeMillis();
            point2MergeCount = new ArrayList<>();
            int maxCount = 0;

            // Greedy thinning: records the strongest remaining candidate, then removes it and
            // every candidate closer than stepPixel. sum counts the removed candidates, capped at
            // 100. The count includes the point itself, so maxCount is at least 1 and the division
            // below cannot be by zero.
            while (!point2Weight.isEmpty()) {
                Pair<PointF, Float> point = point2Weight.get(0);
                float xValue = point.first.x;
                float yValue = point.first.y;


                //选出一个点，移出与该点的距离为R的圈内的点
                point2.add(point.first.x);
                point2.add(point.first.y);

                List<Pair<PointF, Float>> pointsWithin = new ArrayList<>();
                int sum = 0;

                for (int i = 0; i < point2Weight.size(); i++) {
                    Pair<PointF, Float> tmpPoint = point2Weight.get(i);
                    float dis = distance(point.first.x, point.first.y, tmpPoint.first.x, tmpPoint.first.y);
                    if (dis < stepPixel) {
                        pointsWithin.add(tmpPoint);
                    }
                }

                sum += pointsWithin.size();
                sum = Math.min(100, sum);
                maxCount = Math.max(maxCount, sum);

                point2Weight.removeAll(pointsWithin);
                point2MergeCount.add(new Pair<PointF, Float>(new PointF(xValue, yValue), (float) sum));

                // Stops once more than max(1, 60 * quantity) points have been kept; quantity 0.5
                // stops at 31.
                if (point2MergeCount.size() > Math.max(1, (int) (60 * prequelParams_quantity))) {
                    break;
                }

            }
            System.out.println("point2MergeCount.size " + point2MergeCount.size() + " " + (System.currentTimeMillis() - t2));

            float[] pointData = null;
            float[] brightnessData = null;

            if (!point2MergeCount.isEmpty()) {
                Collections.sort(point2MergeCount, new Comparator<Pair<PointF, Float>>() {
                    @Override
                    public int compare(Pair<PointF, Float> o1, Pair<PointF, Float> o2) {
                        return Float.compare(o2.second, o1.second);
                    }
                });

                // Keeps the top max(1, min(60, n) * quantity) points by merge count. With 31
                // merged points and quantity 0.5, that keeps 15.
                List<Pair<PointF, Float>> subPoint2WeightsRadius = point2MergeCount.subList(0,
                        Math.max(1, (int) (Math.min(60, point2MergeCount.size()) * prequelParams_quantity)));

                pointData = new float[subPoint2WeightsRadius.size() * 2];

                brightnessData = new float[subPoint2WeightsRadius.size()];

                for (int i = 0; i < subPoint2WeightsRadius.size(); i++) {
                    // Maps 512-pixel coordinates to clip space; x = 256 gives 0, and readback row
                    // 0 maps to -1.
                    pointData[2 * i] = (subPoint2WeightsRadius.get(i).first.x / starSourceSize) * 2 - 1;
                    pointData[2 * i + 1] = (subPoint2WeightsRadius.get(i).first.y / starSourceSize) * 2 - 1;


                    // A random factor from 0.80 to 0.99 is multiplied by the point's count
                    // relative to the largest count, then by 6. The densest point gets between 4.8
                    // and 5.94.
                    brightnessData[i] = (seededRandom.nextInt(20) / 100f + 0.8f)
                            * (subPoint2WeightsRadius.get(i).second / maxCount) * 6.0f;

                }

                System.out.println("pointData " + Arrays.toString(pointData));
                System.out.println("brightnessData " + Arrays.toString(brightnessData));

            }


            // point2 and point2MergeCount grow together, so when point2 is non-empty, pointData
            // and brightnessData are non-null.
            if (!point2.isEmpty()) {
                hasPoints = true;
                discoFilter.setVertexData(pointData);
                discoFilter.setBrightnessData(brightnessData);
            } else {
                // With empty arrays, the star pass draws zero points but still clears
                // frameBuffers[1].
                discoFilter.setVertexData(new float[0]);
                discoFilter.setBrightnessData(new float[0]);
                if (!hasPoints) {
                    thresholdMin += 0.2f;
                    thresholdMax += 0.2f;
                    thresholdMax = Math.min(thresholdMax, 0.7f);
                }
            }
            // Loops again only while no pass has ever found points and the range is still open.
            if (!hasPoints && (thresholdMin < thresholdMax)) {

            } else {
                break;
            }
        }

        GLES20.glViewport(0, 0, width, height);
        frameBuffers[1].bind(width, height);

        //渲染
        if (textureIds.size() > 1) {
            while (textureIds.size() < 4) {
                textureIds.add(-1);
            }

            discoFilter.draw(new int[]{
                    //main texture
                    textureIds.get(0), thresholTexId, texId,
                    textureIds.get(1), textureIds.get(2), textureIds.get(3)
            }, width, height, new float[]{
                    prequelParams_angle, prequelParams_scale1, prequelParams_scale2,
                    prequelParams_scale3, prequelParams_scale4});

        } else {
            discoFilter.draw(new int[]{starTexId, thresholTexId, texId}, width, height,
                    new float[]{prequelParams_angle, prequelParams_scale1, prequelParams_scale2,
                            prequelParams_scale3, prequelParams_scale4});
        }

        int discoTexId = frameBuffers[1].getTextureId();
        frameBuffers[1].unbind();


        // Combines the source with the star layer using the opacity parameter and the blend mode.
        blendFilter.draw(new int[]{texId, discoTexId}, width, height, new float[]{
                prequelParams_opacity, mode
        });
        System.out.println("render time : " + (System.currentTimeMillis() - t1));
    }

    public void setRandomized(boolean randomized) {
        this.randomized = randomized;
    }
}
