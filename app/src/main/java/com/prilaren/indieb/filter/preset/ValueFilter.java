/*
 * Gives its parent a single-input brightness shader and exposes its one float uniform through
 * setValue.
 */
package com.prilaren.indieb.filter.preset;

/**
 * Scales the brightness by 1 + value; 0 leaves the frame as it is.
 */
public class ValueFilter extends TimedResolutionFilter {

    public ValueFilter() {
        // Channels are clamped after scaling, so value 0.5 turns 0.8 into 1.2 and then 1.0, and
        // value −1 gives black.
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float value;\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(clamp(color.rgb * (1.0 + value), 0.0, 1.0), color.a);\n" +
                "}");
    }

    public void setValue(float value) {
        setFloat("value", value);
    }
}
