/*
 * Builds a glow effect as a graph of GPU passes. A threshold pass feeds three branches, and each
 * branch colors the result and blurs it in two directions that meet in a LightenBlendFilter. Two
 * AddBlendFilter passes sum the three glows, and a ScreenBlendPass combines that sum with the
 * original input. applyParams sets the threshold, colors, blur sizes, intensities and angles on
 * the passes. resize must give the passes their frame sizes before rendering.
 */
package com.prilaren.indieb.filter.dream;

import com.prilaren.indieb.filter.gpu.FilterSession;
import com.prilaren.indieb.filter.gpu.FrameInfo;
import com.prilaren.indieb.filter.gpu.ScreenBlendPass;
import com.prilaren.indieb.stellar.AddBlendFilter;
import com.prilaren.indieb.stellar.LightenBlendFilter;
import com.prilaren.indieb.stellar.LumThresholdFilter;

import java.util.Random;

/**
 * Dream filter which generates dream like effect by applying blur and color to input image and
 * blend back.
 */
public class DreamFilter extends FilterSession {

    /**
     * Head of the graph: every branch starts from this threshold pass, and render sets the input
     * texture on it.
     */
    private LumThresholdFilter blurPass;
    private DreamBlurFilter blurFilterA, blurFilterB, blurFilterC, blurFilterD;
    private DreamBlurFilter angleFilterA, angleFilterB;
    private DreamColorFilter colorFilterA, colorFilterB, colorFilterC;
    private LightenBlendFilter glowA, glowB, glowC;
    private AddBlendFilter mixA, mixB;
    private ScreenBlendPass outputNode;

    /**
     * Last strength given through applyParams. A value of zero makes render return its input
     * unchanged.
     */
    private float strength;

    private Random random;
    /**
     * Set by setEnabled. When true, render creates the random generator on first use.
     */
    private boolean randomEnabled;

    public DreamFilter() {
        super();
        createChain();
    }

    // lazily creates the random generator
    private void ensureRandom() {
        if (random == null) { random = new Random(); }
    }

    private void setAngles(float baseAngle) {
        // Each branch blurs in two directions that are 0.27 apart. With baseAngle 0,
        // DreamBlurFilter's (1 - angle) * π mapping turns these into 0.92π and 0.65π radians.
        angleFilterA.setAngle(0.08f + baseAngle);
        angleFilterB.setAngle(baseAngle + 0.35f);

        blurFilterA.setAngle(0.08f + baseAngle);
        blurFilterB.setAngle(baseAngle + 0.35f);
        blurFilterC.setAngle(0.08f + baseAngle);
        blurFilterD.setAngle(baseAngle + 0.35f);
    }

    private void applyLevel(float level, float value) {
        strength = value;
        // The level is a float, compared to 1, 2 and 3 within a tolerance. Any other level leaves
        // every blur size as it was, but strength is still updated.
        if (Math.abs(level - 1.0f) < 1e-8) {
            angleFilterA.setBlurSize(value);
            angleFilterB.setBlurSize(value);

            blurFilterA.setBlurSize(value);
            blurFilterB.setBlurSize(value);
            blurFilterC.setBlurSize(value);
            blurFilterD.setBlurSize(value);
        } else if (Math.abs(level - 2.0f) < 1e-8) {
            angleFilterA.setBlurSize(value);
            angleFilterB.setBlurSize(value);

            blurFilterA.setBlurSize(value);
            blurFilterB.setBlurSize(value);
            blurFilterC.setBlurSize(value * 0.5f);
            blurFilterD.setBlurSize(value * 0.5f);
        } else if (Math.abs(level - 3.0f) < 1e-8) {
            angleFilterA.setBlurSize(value);
            angleFilterB.setBlurSize(value);

            blurFilterA.setBlurSize(value * 0.6f);
            blurFilterB.setBlurSize(value * 0.6f);
            blurFilterC.setBlurSize(value * 0.3f);
            blurFilterD.setBlurSize(value * 0.3f);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void createChain() {
        super.createChain();

        blurPass = new LumThresholdFilter();

        angleFilterA = new DreamBlurFilter("shader/dream/");
        angleFilterB = new DreamBlurFilter("shader/dream/");

        blurFilterA = new DreamBlurFilter("shader/dream/");
        blurFilterB = new DreamBlurFilter("shader/dream/");
        blurFilterC = new DreamBlurFilter("shader/dream/");
        blurFilterD = new DreamBlurFilter("shader/dream/");

        colorFilterA = new DreamColorFilter("shader/dream/");
        colorFilterB = new DreamColorFilter("shader/dream/");
        colorFilterC = new DreamColorFilter("shader/dream/");

        glowA = new LightenBlendFilter();
        glowB = new LightenBlendFilter();
        glowC = new LightenBlendFilter();

        mixA = new AddBlendFilter();
        mixB = new AddBlendFilter();

        outputNode = new ScreenBlendPass();

        // The threshold pass starts the graph, and startChain(x).append(y) feeds x into y. In each
        // branch, appendAt with index 0 and index 1 sends the two differently angled blurs into
        // the same glow node.
        filterChain.startNewChain(blurPass);
        // 1
        filterChain.startChain(blurPass).append(colorFilterA)
                .startChain(colorFilterA).append(angleFilterB).appendAt(glowA, 0)
                .startChain(colorFilterA).append(angleFilterA).appendAt(glowA, 1);

        // 2
        filterChain.startChain(blurPass).append(colorFilterB)
                .startChain(colorFilterB).append(blurFilterB).appendAt(glowB, 0)
                .startChain(colorFilterB).append(blurFilterA).appendAt(glowB, 1);

        // 3
        filterChain.startChain(blurPass).append(colorFilterC)
                .startChain(colorFilterC).append(blurFilterD).appendAt(glowC, 0)
                .startChain(colorFilterC).append(blurFilterC).appendAt(glowC, 1);

        // The three glows are summed in two steps: glowA and glowB go into mixA, then mixA and
        // glowC go into mixB.
        filterChain.startChain(glowA).appendAt(mixA, 0)
                .startChain(glowB).appendAt(mixA, 1)
                .startChain(mixA).appendAt(mixB, 0)
                .startChain(glowC).appendAt(mixB, 1);

        // Slot 1 of the output node takes the summed glow. Slot 0 is left for the raw input, which
        // render sets on each frame.
        filterChain.startNewChain(outputNode)
                .startChain(mixB).appendAt(outputNode, 1);

        // Marks outputNode as the pass whose result the graph returns.
        filterChain.attachOutput(outputNode);
    }

    @Override
    public int render(int w, int h, float time) {
        return super.render(w, h, time);
    }

    public void resize(int outputWidth, int outputHeight) {
        // Returns early when either dimension is zero, so no pass is given a zero size.
        if (outputWidth * outputHeight == 0) return;
        // The working frame is half the output size, so a 1080x1920 output gives 540x960.
        final int width = (int) (outputWidth * 0.5f);
        final int height = (int) (outputHeight * 0.5f);

        // working frame at half the output size
        FrameInfo info = new FrameInfo();
        info.imageWidth = width;
        info.imageHeight = height;
        info.viewWidth = width;
        info.viewHeight = height;

        // reduced frame for the threshold, blur and color passes
        FrameInfo frameInfo = new FrameInfo();
        frameInfo.imageWidth = info.imageWidth;
        frameInfo.imageHeight = info.imageHeight;
        // The threshold, blur and color passes get half the working width as both view dimensions.
        // With a 540x960 working frame, their view is 270x270 while their image size stays
        // 540x960, and DreamBlurFilter scales its blur by 270/720.
        frameInfo.viewWidth = info.viewWidth / 2;
        frameInfo.viewHeight = frameInfo.viewWidth;

        blurPass.onSizeChanged(frameInfo);
        angleFilterA.onSizeChanged(frameInfo);
        angleFilterB.onSizeChanged(frameInfo);
        blurFilterA.onSizeChanged(frameInfo);
        blurFilterB.onSizeChanged(frameInfo);
        blurFilterC.onSizeChanged(frameInfo);
        blurFilterD.onSizeChanged(frameInfo);

        colorFilterA.onSizeChanged(frameInfo);
        colorFilterB.onSizeChanged(frameInfo);
        colorFilterC.onSizeChanged(frameInfo);
        // blend passes use the working frame
        glowA.onSizeChanged(info);
        glowB.onSizeChanged(info);
        glowC.onSizeChanged(info);

        mixA.onSizeChanged(info);
        mixB.onSizeChanged(info);

        outputNode.onSizeChanged(info);
    }

    public int render(int width, int height, int input) {
        // A strength of zero skips the whole graph and returns the input texture id.
        if (strength == 0) return input;

        if (randomEnabled) ensureRandom();

        // The same input feeds the threshold pass and slot 0 of the output node, so the final
        // blend combines the original image with the glow sum.
        blurPass.setInputSource(0, input, false);
        outputNode.setInputSource(0, input, false);
        return render(width, height, 0.0F);
    }

    /**
     * index, description
     * 0        - strength
     * 1        - threshold
     * 2~4      - RGB color 1,
     * 5~7      - RGB color 2
     * 8~10     - RGB color 3
     * 11       - intensity
     * 12       - angle
     * 13       - level
     */
    public void applyParams(float[] params) {
        // Arrays shorter than 14 elements are ignored entirely, leaving every pass as it was.
        if (params == null || params.length < 14) return;

        // The threshold is scaled down, so a param of 1 gives 0.8.
        blurPass.setThreshold(0.8f * params[1]);

        strength = params[0];

        // strength serves both as the base blur size and as the on/off switch checked in render.
        applyLevel(params[13], strength);

        // One intensity value is shared by all six blur passes.
        angleFilterA.setIntensity(params[11]);
        angleFilterB.setIntensity(params[11]);

        blurFilterA.setIntensity(params[11]);
        blurFilterB.setIntensity(params[11]);
        blurFilterC.setIntensity(params[11]);
        blurFilterD.setIntensity(params[11]);

        setAngles(params[12]);

        colorFilterA.setColor(params[2], params[3], params[4]);
        colorFilterB.setColor(params[5], params[6], params[7]);
        colorFilterC.setColor(params[8], params[9], params[10]);
    }

    public void setEnabled(boolean enabled) {
        this.randomEnabled = enabled;
    }

}
