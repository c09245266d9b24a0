/*
 * Builds and drives a multi-pass GPU effect: createChain wires the passes into a graph through
 * filterChain, updateSize gives each pass its working resolution, and drawFrame binds the incoming
 * texture and renders the graph once per frame. An edge branch is combined with the source,
 * resampled to a blur resolution, smeared by diagonal motion-blur stacks that are merged pairwise
 * in BlendAddFilter passes, sharpened, then tinted and merged with the gamma-filtered source.
 * createChain must run first: updateSize returns early while glow is null. Preset values live in
 * the shared static FilterPresets.params.
 */
package com.prilaren.indieb.filter.gpu;

import com.prilaren.indieb.util.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class KiraEffectFilter extends FilterSession {

    /**
     * Last size passed to updateSize, kept so setMode can recompute pass sizes after a preset
     * change; both stay 0 until the first call.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    private GaussianBlurFilter horizontalBlur; //水平方向高斯模糊
    private GaussianBlurFilter verticalBlur; //垂直方向高斯模糊

    private GammaFilter vignette;
    private ColorToneFilter colorTint; //调色

    private ColorMatrixPass grayscale; //颜色矩阵
    private EdgeDerivativePass edgeDerivative;//边缘梯度
    private GrayScaleFilter glow;
    private HarrisFilter opacity;

    private PassthroughPass passthrough;

    private BlendAddFilter bufferA; //Blend(add)
    private BlendAddFilter bufferB; //Blend(add)
    private BlendAddFilter bufferC; //Blend(add)
    private BlendAddFilter bufferD; //Blend(add)

    private ScreenBlendPass screen; //Blend（screen）

    private SharpenPass sharpen; //锐化
    //Lanczos 重采样
    private LanczosResamplePass lanczosHorizontal;
    private LanczosResamplePass lanczosVertical;
    //模糊
    private List<MotionBlurPass> diagonalBlurStrong; //运动模糊
    private List<MotionBlurPass> reverseDiagonalBlurStrong;
    private List<MotionBlurPass> diagonalBlurWeak;
    private List<MotionBlurPass> reverseDiagonalBlurWeak;
    private KawaseBlurFilter toneMap;

    /**
     * Advanced by drawFrame and passed to render as the progress value.
     */
    private float phase;
    /**
     * Preset applied by createChain; it starts at 1, so a first setMode(1) does nothing.
     */
    private int mode = 1;


    @Override
    public void createChain() {
        super.createChain();

        // Puts this instance's mode back into the shared static table, since another instance or
        // an earlier call may have left a different preset there.
        FilterPresets.applyPreset(mode);

        glow = new GrayScaleFilter(); //提取灰度调整
        edgeDerivative = new EdgeDerivativePass(); //边缘梯度

        opacity = new HarrisFilter();

        passthrough = new PassthroughPass();

        bufferA = new BlendAddFilter();
        bufferB = new BlendAddFilter();
        bufferC = new BlendAddFilter();
        bufferD = new BlendAddFilter();
        screen = new ScreenBlendPass();

        grayscale = new ColorMatrixPass();
        colorTint = new ColorToneFilter();
        sharpen = new SharpenPass();

        // Both Gaussian passes take 1.5 and get their axis only in updateSize. In the first chain
        // they run vertical, then horizontal, after the edge pass, and that chain ends in input 0
        // of passthrough.
        horizontalBlur = new GaussianBlurFilter(1.5f);
        verticalBlur = new GaussianBlurFilter(1.5f);

        lanczosHorizontal = new LanczosResamplePass();
        lanczosVertical = new LanczosResamplePass();

        toneMap = new KawaseBlurFilter();

        vignette = new GammaFilter();

        //链表偏移（依次提取灰度调整，边缘梯度，垂直方向高斯模糊，水平方向高斯模糊）
        filterChain.startNewChain(glow).append(edgeDerivative).append(verticalBlur).append(horizontalBlur).append(opacity)
                .appendAt(passthrough, 0);

        //链表偏移（依次垂直lanczos平滑放大，水平lanczos平滑放大）
        filterChain.startChain(passthrough).append(lanczosVertical).append(lanczosHorizontal);

        //链表偏移（上次水平lanczos平滑放大，之后是45°运动模糊）
        diagonalBlurStrong = new LinkedList<>();
        // One list per motion-blur group, so updateSize can give each group its own strength and
        // angle.
        reverseDiagonalBlurStrong = new LinkedList<>();
        diagonalBlurWeak = new LinkedList<>();
        reverseDiagonalBlurWeak = new LinkedList<>();

        filterChain.startChain(lanczosHorizontal);
        // Eight passes are appended in order after lanczosHorizontal; updateSize later gives them
        // strength 1 at 45°.
        for (int i = 0; i < 8; i++) {
            MotionBlurPass pass = new MotionBlurPass();
            filterChain.append(pass);
            diagonalBlurStrong.add(pass);
        }
        // The 45° stack ends in input 0 of bufferA and the 135° stack below ends in input 1, so
        // bufferA merges the two strong directions.
        filterChain.appendAt(bufferA, 0);

        //链表偏移（上次水平lanczos平滑放大，之后是135°运动模糊）
        filterChain.startChain(lanczosHorizontal);
        for (int i = 0; i < 8; i++) {
            MotionBlurPass pass = new MotionBlurPass();
            filterChain.append(pass);
            reverseDiagonalBlurStrong.add(pass);
        }
        filterChain.appendAt(bufferA, 1);

        //链表偏移 （添加tone map,三次运动模糊，45°）
        filterChain.startChain(lanczosHorizontal).append(toneMap);
        // The weak stacks go through toneMap first and have three passes each at strength 0.4;
        // they merge into the two inputs of bufferB.
        for (int i = 0; i < 3; i++) {
            MotionBlurPass pass = new MotionBlurPass();
            filterChain.append(pass);
            diagonalBlurWeak.add(pass);
        }
        filterChain.appendAt(bufferB, 0);

        //链表偏移 （添加tone map,三次运动模糊，135°）
        filterChain.startChain(lanczosHorizontal).append(toneMap);
        for (int i = 0; i < 3; i++) {
            MotionBlurPass pass = new MotionBlurPass();
            filterChain.append(pass);
            reverseDiagonalBlurWeak.add(pass);
        }
        filterChain.appendAt(bufferB, 1);

        //图像锐化，放入Buffer C
        filterChain.startChain(bufferA).append(sharpen).appendAt(bufferC, 0);

        //弱运动模糊结果放入Buffer C
        filterChain.startChain(bufferB).appendAt(bufferC, 1);

        //链表偏移 设置后处理效果
        filterChain.startNewChain(vignette).appendAt(bufferD, 0);

        //链表偏移 设置色彩
        filterChain.startChain(bufferC).append(colorTint).appendAt(bufferD, 1);

        //附加输出
        filterChain.attachOutput(bufferD);

        // bufferC merges sharpened bufferA with bufferB, and colorTint carries bufferC into input
        // 1 of bufferD. bufferD's input 0 is vignette on the source, and bufferD is the output.
        // The 0.65 opacity and white tone hold until setTint changes the tone.
        colorTint.setOpacity(0.65f);
        colorTint.setToneRgb(new float[]{1f, 1f, 1f}, false);

    }

    @Override
    public int render(int previousTexName, int rttFrame, float progress) {
        return super.render(previousTexName, rttFrame, progress);
    }

    public void updateSize(int originW, int originH) {
        // Returns before createChain has built the passes, and on a zero width or height, which
        // would otherwise divide by zero in the aspect-ratio math below.
        if (glow == null || originW * originH == 0) {
            return;
        }
        viewWidth = originW;
        viewHeight = originH;

        // The base width for the blur and scaled sizes is the screen width in dp, not the image
        // width, so those passes run at a resolution tied to the display.
        int W = DisplayUtils.getScreenWidthDp();
        //原始尺寸
        FrameInfo originSize = new FrameInfo();
        originSize.imageWidth = originW;
        originSize.imageHeight = originH;
        originSize.viewWidth = originW;
        originSize.viewHeight = originH;
        //用于模糊效果的尺寸
        FrameInfo blurSize = new FrameInfo();
        blurSize.imageWidth = originSize.imageWidth;
        blurSize.imageHeight = originSize.imageHeight;
        // Example on a 360 dp screen with mode 1 (slot 111 = 0.25) and a 1080x1920 image: width
        // (int)(360/1.25) = 288, and height 288*1920/1080 = 512, which keeps the image's aspect
        // ratio.
        blurSize.viewWidth = (int) (W / (1.0 + FilterPresets.params[111]));
        blurSize.viewHeight = (int) (W / (1.0 + FilterPresets.params[111]) * originSize.viewHeight / originSize.viewWidth);
        //处理过后的尺寸
        FrameInfo scaledSize = new FrameInfo();
        scaledSize.imageWidth = originSize.imageWidth;
        scaledSize.imageHeight = originSize.imageHeight;
        // Mode 1 sets slot 109 to 0.375, so the width is 360*0.375*4 = 540 and the height is
        // 540*1920/1080 = 960, in integer arithmetic.
        scaledSize.viewWidth = (int) (W * FilterPresets.params[109] * 4);
        scaledSize.viewHeight = ((int) (W * FilterPresets.params[109] * 4) * originSize.viewHeight / originSize.viewWidth);
        //固定尺寸
        FrameInfo fixedSize = new FrameInfo();
        fixedSize.imageWidth = 1920;
        fixedSize.imageHeight = 1080;
        fixedSize.viewWidth = 1920;
        fixedSize.viewHeight = 1080;

        //灰度调整
        glow.onSizeChanged(scaledSize);
        //边缘梯度
        edgeDerivative.onSizeChanged(scaledSize);

        opacity.onSizeChanged(scaledSize);// Harris滤镜

        horizontalBlur.onSizeChanged(scaledSize); //水平高斯模糊
        // The axis is set after onSizeChanged; the two passes share a class and differ only in
        // this flag.
        horizontalBlur.setVertical(false);
        verticalBlur.onSizeChanged(scaledSize); //垂直高斯模糊
        verticalBlur.setVertical(true);

        passthrough.onSizeChanged(scaledSize);

        //垂直平滑滤镜
        FrameInfo halfSize = new FrameInfo();
        // lanczosVertical changes only the height, so its target keeps the scaled width (540) but
        // takes the blur height (512); lanczosHorizontal then narrows the image to the blur width
        // (288).
        halfSize.imageWidth = blurSize.imageWidth;
        halfSize.imageHeight = blurSize.imageHeight;
        halfSize.viewWidth = scaledSize.viewWidth;
        halfSize.viewHeight = blurSize.viewHeight;
        lanczosVertical.onSizeChanged(halfSize);
        lanczosVertical.setVertical(true);
        // setSize gives the dimensions of the sampled texture, which is the scaled output, so the
        // vertical step is 1/960 in the example and the horizontal step below is 1/540.
        lanczosVertical.setSize(scaledSize.viewWidth, scaledSize.viewHeight);

        //水平平滑滤镜
        lanczosHorizontal.onSizeChanged(blurSize);
        lanczosHorizontal.setVertical(false);
        lanczosHorizontal.setSize(scaledSize.viewWidth, scaledSize.viewHeight);

        toneMap.onSizeChanged(blurSize); //Kawase模糊滤镜

        // The merge, sharpen, tint and gamma passes run at the full image size.
        bufferA.onSizeChanged(originSize); //Blend(add)
        bufferB.onSizeChanged(originSize); //Blend(add)

        grayscale.onSizeChanged(originSize); //Color Matrix 滤镜
        sharpen.onSizeChanged(originSize); //锐化

        bufferC.onSizeChanged(originSize);
        bufferD.onSizeChanged(originSize);
        screen.onSizeChanged(originSize);
        colorTint.onSizeChanged(originSize);

        vignette.onSizeChanged(originSize);

        //运动模糊
        for (MotionBlurPass pass : diagonalBlurStrong) {
            // Strengths 1 and 0.4 fall on either side of MotionBlurPass's 0.5 cutoff, which picks
            // its strong or weak preset slots; -45 + 180 is 135°, the opposite diagonal.
            pass.onSizeChanged(blurSize);
            pass.setStrengthAndAngle(1, 45);
        }
        for (MotionBlurPass pass : reverseDiagonalBlurStrong) {
            pass.onSizeChanged(blurSize);
            pass.setStrengthAndAngle(1, -45 + 180);
        }
        for (MotionBlurPass pass : diagonalBlurWeak) {
            pass.onSizeChanged(blurSize);
            pass.setStrengthAndAngle(0.4f, 45);
        }
        for (MotionBlurPass pass : reverseDiagonalBlurWeak) {
            pass.onSizeChanged(blurSize);
            pass.setStrengthAndAngle(0.4f, -45 + 180);
        }

    }

    public int drawFrame(int w, int h, int previousTexture) {

        // phase climbs by 0.05 per call and resets to 0 once it passes 1, giving a ramp that
        // repeats about every twenty frames.
        phase += 0.05f;
        if (phase > 1) phase = 0;

        //输入源
        glow.setInputSource(0, previousTexture, false);
        // The source texture enters the graph in three places: the start of the edge chain, the
        // gamma pass feeding bufferD, and the second input of passthrough.
        vignette.setInputSource(0, previousTexture, false);
        passthrough.setInputSource(1, previousTexture, false);

        int newTexture = render(w, h, phase);

        return newTexture;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setTint(float[] hsl, boolean bypassTone) {
        // Returns quietly before createChain or on a null array; hsl must hold at least three
        // values.
        if (colorTint == null)
            return;
        if (hsl == null)
            return;

        //由 hsl 近似换算为 RGB
        float R, G, B;
        // Each channel is lightness*(1 + 0.63*saturation*(cos(hue turn + offset) - 1)), with the
        // channels a third of a turn apart, and 6.28319 is about 2π. For hue 0, saturation 1 and
        // lightness 1: R = 1 and G = B = 1 + 0.63*(-1.5) = 0.055. Saturation 0 gives grey at the
        // lightness value.
        R = (float) (hsl[2] * (1 + (hsl[1] * 0.63 * (Math.cos((hsl[0] + 0.0) * 6.28319) - 1))));
        G = (float) (hsl[2] * (1 + (hsl[1] * 0.63 * (Math.cos((hsl[0] + 2.0 / 3) * 6.28319) - 1))));
        B = (float) (hsl[2] * (1 + (hsl[1] * 0.63 * (Math.cos((hsl[0] + 1.0 / 3) * 6.28319) - 1))));
        colorTint.setToneRgb(new float[]{R, G, B}, bypassTone);

    }

    public void setMode(int type) {
        // Acts only on a change of mode. Re-running updateSize with the stored size recomputes the
        // sizes that depend on slots 109 and 111. Before the first updateSize the stored size is
        // 0, so that call returns at once.
        if (mode != type) {
            mode = type;
            FilterPresets.applyPreset(mode);
            updateSize(viewWidth, viewHeight);
        }

    }

    public void setOpacity(float v) {
        if (opacity == null) return;

        // Halves the value, so 1 reaches the Harris pass as 0.5; the call is ignored before
        // createChain.
        opacity.setIntensity(v * 0.5f);
    }
}
