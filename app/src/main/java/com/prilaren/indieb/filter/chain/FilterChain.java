package com.prilaren.indieb.filter.chain;

import android.opengl.GLES20;

import com.prilaren.indieb.bean.adjust.AdjustItem;
import com.prilaren.indieb.filter.vibrance.ExposureFilter;
import com.prilaren.indieb.filter.vibrance.FilterStage;
import com.prilaren.indieb.filter.vibrance.ShadowHighlightFilter;
import com.prilaren.indieb.filter.vibrance.SharpenFilter;
import com.prilaren.indieb.filter.vibrance.SoftFocusFilter;
import com.prilaren.indieb.filter.vibrance.StructureFilter;
import com.prilaren.indieb.filter.vibrance.VignetteFilter;
import com.prilaren.indieb.filter.vibrance.WhiteBalanceFilter;
import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;

/**
 * The adjust panel's chain, run last on every frame. Each adjust type drives one stage, made on
 * the first value (all calls come on the GL thread). The stages run in a fixed order, each into
 * its own target; a stage at its default value is skipped, so with every value at default draw
 * returns the input texture.
 * <p>
 * Slider values are 0..1. Exposure (0), contrast (1), saturation (3), sharpen (4) and structure
 * (6) are neutral at 0.5; soft focus (2), vignette (9), grain (10) and fade (11) at 0. White
 * balance (7) takes channel 1 for temperature and 0 for tint, both neutral at 0.5; split tone (8)
 * takes channel 0 for the shadow strength and 1 for the highlight strength, neutral at 0, in the
 * colour set by setToneColor.
 */
public class FilterChain {

    private static final String CONTRAST_FS = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float value;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = (color.rgb - 0.5) * (1.0 + 0.5 * value) + 0.5;\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    private static final String SATURATION_FS = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float value;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    vec3 rgb = mix(vec3(luma), color.rgb, 1.0 + value);\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    private static final String GRAIN_FS = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float value;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float noise = fract(sin(dot(gl_FragCoord.xy, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + noise * 0.25 * value, 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * Lifts the blacks and lowers the whites.
     */
    private static final String FADE_FS = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float value;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb * (1.0 - 0.3 * value) + 0.2 * value, color.a);\n" +
            "}";

    /**
     * Cells of blockSize pixels, each the colour at its centre.
     */
    private static final String MOSAIC_FS = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 blockSize;\n" +
            "uniform vec2 imageSize;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 cell = (floor(textureCoordinate * imageSize / blockSize) + 0.5) * blockSize;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, cell / imageSize);\n" +
            "}";

    private ExposureFilter exposure;
    private ValueStage contrast;
    private ValueStage saturation;
    private WhiteBalanceFilter whiteBalance;
    private ShadowHighlightFilter splitTone;
    private ValueStage fade;
    private StructureFilter structure;
    private SharpenFilter sharpen;
    private SoftFocusFilter softFocus;
    private RenderTarget softFocusTarget;
    private VignetteFilter vignette;
    private ValueStage grain;
    private MosaicStage mosaic;

    private boolean sharpenEnabled;
    private boolean stillInput;
    private int lastInput = -1;

    /**
     * Built on the drawer's GL thread (PreviewDrawer passes itself); the chain keeps no reference
     * to the drawer.
     */
    public FilterChain(Object owner) {
    }

    public void setParam(int adjustType, float value, int channel) {
        // Any value may change what reaches the structure stage.
        if (structure != null) {
            structure.setDirty(true);
        }
        switch (adjustType) {
            case AdjustItem.ADJUST_EXPOSURE:
                if (exposure == null) {
                    exposure = new ExposureFilter();
                    exposure.init();
                }
                exposure.setValue((value - 0.5f) * 1.6f);
                break;
            case AdjustItem.ADJUST_CONTRAST:
                if (contrast == null) {
                    contrast = new ValueStage(CONTRAST_FS);
                }
                contrast.setValue((value - 0.5f) * 2f);
                break;
            case AdjustItem.ADJUST_SOFT_FOCUS:
                if (softFocus == null) {
                    softFocus = new SoftFocusFilter();
                    softFocusTarget = new RenderTarget();
                }
                softFocus.setParam(value, 0);
                break;
            case AdjustItem.ADJUST_SATURATION:
                if (saturation == null) {
                    saturation = new ValueStage(SATURATION_FS);
                }
                saturation.setValue((value - 0.5f) * 2f);
                break;
            case AdjustItem.ADJUST_SHARPEN:
                if (sharpen == null) {
                    sharpen = new SharpenFilter();
                }
                // The left half softens: at -0.25 the sharpen shader gives the mean of the four
                // neighbours. The right half sharpens up to 1.
                sharpen.setValue(value < 0.5f ? (value - 0.5f) * 0.5f : (value - 0.5f) * 2f);
                break;
            case AdjustItem.ADJUST_STRUCTURE:
                if (structure == null) {
                    structure = new StructureFilter();
                    structure.setCacheEnabled(stillInput);
                }
                structure.setValue((value - 0.5f) * 2f);
                break;
            case AdjustItem.ADJUST_WHITE_BALANCE:
                if (whiteBalance == null) {
                    whiteBalance = new WhiteBalanceFilter();
                    whiteBalance.init();
                }
                whiteBalance.setMode(channel == 1 ? 1 : 0);
                whiteBalance.setValue((value - 0.5f) * 0.6f);
                break;
            case AdjustItem.ADJUST_SPLIT_TONE:
                if (channel == 0) {
                    splitTone().setShadowIntensity(value);
                } else {
                    splitTone().setHighlightIntensity(value);
                }
                break;
            case AdjustItem.ADJUST_VIGNETTE:
                if (vignette == null) {
                    vignette = new VignetteFilter();
                    vignette.init();
                }
                vignette.setValue(value);
                break;
            case AdjustItem.ADJUST_GRAIN:
                if (grain == null) {
                    grain = new ValueStage(GRAIN_FS);
                }
                grain.setValue(value);
                break;
            case AdjustItem.ADJUST_FADE:
                if (fade == null) {
                    fade = new ValueStage(FADE_FS);
                }
                fade.setValue(value);
                break;
            default:
                break;
        }
    }

    /**
     * Split-tone colour: mode 0 the shadow side, any other the highlight side. Set it before the
     * strength, as the filter scales the strength by the colour.
     */
    public void setToneColor(int mode, int color) {
        if (structure != null) {
            structure.setDirty(true);
        }
        if (mode == 0) {
            splitTone().setShadowColor(color);
        } else {
            splitTone().setHighlightColor(color);
        }
    }

    private ShadowHighlightFilter splitTone() {
        if (splitTone == null) {
            splitTone = new ShadowHighlightFilter();
            splitTone.init();
        }
        return splitTone;
    }

    /**
     * The sharpen stage runs only while enabled.
     */
    public void setSharpen(boolean enabled) {
        sharpenEnabled = enabled;
    }

    /**
     * Set for a still source without playback: the structure stage then keeps its detail pass
     * until a value or the input texture changes.
     */
    public void setPortraitEnabled(boolean enabled) {
        stillInput = enabled;
        if (structure != null) {
            structure.setCacheEnabled(enabled);
            structure.setDirty(true);
        }
    }

    /**
     * Cell size in pixels; 0 in either direction turns the mosaic off.
     */
    public void setMosaicSize(int width, int height) {
        if (mosaic == null) {
            mosaic = new MosaicStage();
        }
        mosaic.setBlockSize(width, height);
    }

    public int draw(int texture, int width, int height) {
        if (structure != null && texture != lastInput) {
            structure.setDirty(true);
        }
        lastInput = texture;
        texture = drawStages(texture, width, height, exposure, contrast, saturation, whiteBalance,
                splitTone, fade, structure, sharpenEnabled ? sharpen : null);
        if (softFocus != null && !softFocus.isAtDefault()) {
            softFocusTarget.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            softFocus.setSize(width, height);
            softFocus.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
            softFocusTarget.unbind();
            texture = softFocusTarget.getTextureId();
        }
        return drawStages(texture, width, height, vignette, grain, mosaic);
    }

    /**
     * Draws the given stages in order, each reading the last one's output; a missing stage or one
     * at its default is skipped.
     */
    private int drawStages(int texture, int width, int height, FilterStage... stages) {
        for (FilterStage stage : stages) {
            if (stage != null && !stage.isAtDefault()) {
                texture = drawStage(stage, texture, width, height);
            }
        }
        return texture;
    }

    private int drawStage(FilterStage stage, int texture, int width, int height) {
        if (stage.getOutputWidth() != width || stage.getOutputHeight() != height) {
            stage.setOutputSize(width, height);
        }
        return stage.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
    }

    public void release() {
        FilterStage[] stages = {exposure, contrast, saturation, whiteBalance, splitTone, fade,
                structure, sharpen, vignette, grain, mosaic};
        for (FilterStage stage : stages) {
            if (stage != null) {
                stage.release();
            }
        }
        exposure = null;
        contrast = null;
        saturation = null;
        whiteBalance = null;
        splitTone = null;
        fade = null;
        structure = null;
        sharpen = null;
        vignette = null;
        grain = null;
        mosaic = null;
        if (softFocus != null) {
            softFocus.release();
            softFocusTarget.release();
            softFocus = null;
            softFocusTarget = null;
        }
    }

    /**
     * A stage with one "value" uniform, neutral at 0.
     */
    private static class ValueStage extends FilterStage {
        private int valueLocation;
        private float value;

        ValueStage(String fragmentShader) {
            super(NO_FILTER_VERTEX_SHADER, fragmentShader);
            init();
        }

        @Override
        public void onInit() {
            super.onInit();
            valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
        }

        @Override
        public void onPreDraw() {
            super.onPreDraw();
            setFloat(valueLocation, value);
        }

        @Override
        public void onIntensityChanged(float intensity) {
            super.onIntensityChanged(intensity);
            value = range(intensity, -1f, 1f);
        }

        public boolean isAtDefault() {
            return Math.abs(value - defaultValue) <= 0.0001;
        }
    }

    private static class MosaicStage extends FilterStage {
        private int blockSizeLocation;
        private int imageSizeLocation;
        private final float[] blockSize = new float[2];

        MosaicStage() {
            super(NO_FILTER_VERTEX_SHADER, MOSAIC_FS);
            init();
        }

        @Override
        public void onInit() {
            super.onInit();
            blockSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blockSize");
            imageSizeLocation = GLES20.glGetUniformLocation(getProgram(), "imageSize");
        }

        @Override
        public void onPreDraw() {
            super.onPreDraw();
            setFloatVec2(blockSizeLocation, blockSize);
            setFloatVec2(imageSizeLocation, new float[]{getOutputWidth(), getOutputHeight()});
        }

        void setBlockSize(int width, int height) {
            blockSize[0] = width;
            blockSize[1] = height;
        }

        public boolean isAtDefault() {
            return blockSize[0] <= 0 || blockSize[1] <= 0;
        }
    }
}
