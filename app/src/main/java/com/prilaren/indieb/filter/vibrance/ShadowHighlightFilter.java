/*
 * Tints dark and bright areas toward separate colors. Each color is stored as a packed int and
 * converted to an RGBA float array for the shader. Each intensity is multiplied by a factor picked
 * from the color held at that moment before it is stored and sent, so a color should be set before
 * its intensity. onPreDraw re-sends both colors and the already scaled intensities before each
 * draw.
 */
package com.prilaren.indieb.filter.vibrance;

import android.opengl.GLES20;

import com.prilaren.indieb.filter.preset.GlUtils;

/**
 * 高光和阴影。
 */
public class ShadowHighlightFilter extends FilterStage {


    private int shadowIntensityLocation;
    private int highlightIntensityLocation;
    private int shadowColorLocation;
    private int highlightColorLocation;


    /**
     * Reused arrays that GlUtils.convertColor fills for the vec4 color uniforms.
     */
    private float[] shadowColorRgba = new float[4];
    private float[] highlightColorRgba = new float[4];

    private float shadowIntensity;
    private float highlightIntensity;
    private int highlightColor;
    private int shadowColor;

    public ShadowHighlightFilter() {
        this(0, 0);
    }


    /**
     * Intensities given here are stored unscaled, unlike those passed through the setters, and
     * both colors start as 0.
     */
    public ShadowHighlightFilter(float shadowIntensity, float highlightIntensity) {
        super(VERTEX_SHADER, SHADOW_HIGHLIGHT_FS);
        this.shadowIntensity = shadowIntensity;
        this.highlightIntensity = highlightIntensity;
        this.highlightColor = 0;
        this.shadowColor = 0;
    }





    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        GlUtils.convertColor(shadowColorRgba, shadowColor);
        setFloatVec4(shadowColorLocation, shadowColorRgba);
    }


    public void setShadowIntensity(float intensity) {
        // The factor depends on the shadow color set last. With 0xFFFFB177 an input of 1.0 is
        // stored as 0.21. Any color not listed, including the initial 0, uses 0.25, so 1.0 becomes
        // 0.25.
        switch (shadowColor){
            case 0xFF001EFF:
                intensity = intensity *0.4f;
                break;
            case 0xFF7FFF7F:
                intensity = intensity *0.26f;
                break;
            case 0xFF973F8B:
                intensity = intensity *0.4f;
                break;
            case 0xFFFFB177:
                intensity = intensity *0.21f;
                break;
            default:
                intensity = intensity *0.25f;
                break;
        }
        shadowIntensity = intensity;
        setFloat(shadowIntensityLocation, shadowIntensity);
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "shadowTintIntensity");
        highlightIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "highlightTintIntensity");
        shadowColorLocation = GLES20.glGetUniformLocation(getProgram(),"shadowTintColor");
        highlightColorLocation = GLES20.glGetUniformLocation(getProgram(),"highlightTintColor");
    }


    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // Colors are converted and sent again before each draw, after onInit has looked up their
        // locations.
        setHighlightColor(highlightColor);
        setShadowColor(shadowColor);
        // The stored intensities are already scaled, so they are sent as they are.
        setFloat(highlightIntensityLocation, highlightIntensity);
        setFloat(shadowIntensityLocation, shadowIntensity);
    }

    public boolean isAtDefault() {
        // Colors are not checked; only the two stored, already scaled intensities are compared
        // with 0.
        return (Math.abs(highlightIntensity - 0) <= 0.0001) && Math.abs(shadowIntensity-0)<=0.001;
    }



    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        GlUtils.convertColor(highlightColorRgba, highlightColor);
        setFloatVec4(highlightColorLocation,highlightColorRgba);
    }

    public void setHighlightIntensity(float intensity) {
        // The factor depends on the highlight color set last. 0xFF00C4FF turns 0.8 into 0.2, while
        // 0xFFFFCB82 and 0x7FFF7F keep the input unchanged. Colors not listed halve it. For
        // 0xFFCC32E8 the stored value ends up as half the input, because the assignment after the
        // switch replaces the one made inside that case.
        switch (highlightColor){
            case 0xFFFFB177:
                intensity = intensity *0.81f;
                break;
            case 0xFFCC32E8:
                highlightIntensity = intensity *0.41f;
                intensity = intensity *0.5f;
                break;
            case 0xFFFFCB82:
            case 0x7FFF7F:
                intensity = intensity *1f;
                break;
            case 0xFF00C4FF:
                intensity = intensity *0.25f;
                break;
            case 0xFFFFC000:
                intensity = intensity *0.4f;
                break;
            default:
                intensity = intensity *0.5f;
                break;
        }
        highlightIntensity = intensity;
        setFloat(highlightIntensityLocation, highlightIntensity);
    }




    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "   textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Luminance uses fixed channel weights. The shadow pass takes the per-channel max of the pixel
     * and a luminance-driven mix from shadow color to pixel, so it can only brighten, and
     * shadowTintIntensity blends it in. The highlight pass takes a min against a mix from that
     * result toward the highlight color, so it can only darken. The final mix uses luminance
     * again: luminance 0 yields the shadow result and luminance 1 the highlight result.
     */
    private static final String SHADOW_HIGHLIGHT_FS = "" +
            "precision lowp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float shadowTintIntensity;\n" +
            "uniform lowp float highlightTintIntensity;\n" +
            "uniform highp vec4 shadowTintColor;\n" +
            "uniform highp vec4 highlightTintColor;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "highp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "highp vec4 shadowResult = mix(textureColor, max(textureColor, vec4( mix(shadowTintColor.rgb, textureColor.rgb, luminance), textureColor.a)), shadowTintIntensity);\n" +
            "highp vec4 highlightResult = mix(textureColor, min(shadowResult, vec4( mix(shadowResult.rgb, highlightTintColor.rgb, luminance), textureColor.a)), highlightTintIntensity);\n" +
            "gl_FragColor = vec4( mix(shadowResult.rgb, highlightResult.rgb, luminance), textureColor.a);\n" +
            "}\n";


}
