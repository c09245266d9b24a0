package com.prilaren.indieb.chain;

import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.GlCoords;

/**
 * Builds the screen effect for each EffectType. Every effect is one pass drawn into the bound
 * framebuffer, with the uniforms the chain passes use (aPosition, aTexCoord, iResolution,
 * uParams, inputImageTexture). The params come from the effect's JSON list; a missing entry
 * counts as 0, which leaves that part of the effect off.
 */
public class PrequelFilterFactory {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTexCoord;\n" +
            "}";

    private static final String HEADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 iResolution;\n" +
            "uniform float uParams[" + ShaderEffect.PARAM_COUNT + "];\n" +
            "float hash(vec2 p)\n" +
            "{\n" +
            "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n";

    /**
     * uParams: 0 colour split (fraction of the width, x 0.01), 1 scanline darkness, 2 noise,
     * 3 line wobble (fraction of the width, x 0.01).
     */
    private static final String VHS_FS = HEADER +
            "void main()\n" +
            "{\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float line = floor(uv.y * iResolution.y / 2.0);\n" +
            "    uv.x += (hash(vec2(line, 1.0)) - 0.5) * uParams[3] * 0.01;\n" +
            "    float split = uParams[0] * 0.01;\n" +
            "    vec4 color = texture2D(inputImageTexture, uv);\n" +
            "    float r = texture2D(inputImageTexture, uv + vec2(split, 0.0)).r;\n" +
            "    float b = texture2D(inputImageTexture, uv - vec2(split, 0.0)).b;\n" +
            "    vec3 rgb = vec3(r, color.g, b);\n" +
            "    rgb *= 1.0 - uParams[1] * step(0.5, fract(uv.y * iResolution.y / 4.0));\n" +
            "    rgb += (hash(uv * iResolution) - 0.5) * uParams[2];\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * uParams: 0 colour bleed (fraction of the width, x 0.01), 1 colour loss, 2 noise.
     */
    private static final String VHS2_FS = HEADER +
            "void main()\n" +
            "{\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec4 color = texture2D(inputImageTexture, uv);\n" +
            "    float bleed = uParams[0] * 0.01;\n" +
            "    vec3 smear = (texture2D(inputImageTexture, uv - vec2(bleed, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, uv - vec2(2.0 * bleed, 0.0)).rgb\n" +
            "            + color.rgb) / 3.0;\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float smearLuma = dot(smear, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 rgb = vec3(luma) + (smear - vec3(smearLuma));\n" +
            "    rgb = mix(rgb, vec3(luma), clamp(uParams[1], 0.0, 1.0));\n" +
            "    rgb += (hash(uv * iResolution) - 0.5) * uParams[2];\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * uParams: 0 blur length (share of the way to the centre), 1 and 2 centre offset from the
     * middle in texture units.
     */
    private static final String RADIAL_BLUR_FS = HEADER +
            "void main()\n" +
            "{\n" +
            "    vec2 center = vec2(0.5 + uParams[1], 0.5 + uParams[2]);\n" +
            "    vec2 toCenter = center - textureCoordinate;\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    for (int i = 0; i < 12; i++) {\n" +
            "        float t = float(i) / 11.0 * uParams[0];\n" +
            "        sum += texture2D(inputImageTexture, textureCoordinate + toCenter * t).rgb;\n" +
            "    }\n" +
            "    gl_FragColor = vec4(sum / 12.0, color.a);\n" +
            "}";

    /**
     * uParams: 0 blur radius at the edge (fraction of the width, x 0.01), 1 radius of the sharp
     * middle (texture units).
     */
    private static final String AROUND_BLUR_FS = HEADER +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float dist = distance(textureCoordinate, vec2(0.5));\n" +
            "    float amount = smoothstep(uParams[1], 0.75, dist);\n" +
            "    vec2 radius = vec2(uParams[0] * 0.01 * amount) * vec2(1.0, iResolution.x / max(iResolution.y, 1.0));\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * radius * 0.5).rgb;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(sum / 25.0, color.a);\n" +
            "}";

    /**
     * uParams: 0 grain, 1 vignette, 2 fade (lifted blacks), 3 warm tint.
     */
    private static final String FILM_FS = HEADER +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 rgb = color.rgb;\n" +
            "    rgb = rgb * (1.0 - 0.3 * uParams[2]) + 0.15 * uParams[2];\n" +
            "    rgb *= vec3(1.0 + 0.1 * uParams[3], 1.0, 1.0 - 0.1 * uParams[3]);\n" +
            "    float dist = distance(textureCoordinate, vec2(0.5));\n" +
            "    rgb *= 1.0 - uParams[1] * smoothstep(0.3, 0.8, dist);\n" +
            "    rgb += (hash(textureCoordinate * iResolution) - 0.5) * uParams[0];\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * uParams: 0 bulge strength (0 = flat), 1 zoom out of the bulged picture.
     */
    private static final String FISHEYE_FS = HEADER +
            "void main()\n" +
            "{\n" +
            "    vec2 p = textureCoordinate - 0.5;\n" +
            "    float aspect = iResolution.x / max(iResolution.y, 1.0);\n" +
            "    p.x *= aspect;\n" +
            "    float r = length(p);\n" +
            "    p *= (1.0 + uParams[1]) / (1.0 + uParams[0] * r * r * 4.0);\n" +
            "    p.x /= aspect;\n" +
            "    vec2 uv = p + 0.5;\n" +
            "    vec4 color = texture2D(inputImageTexture, uv);\n" +
            "    float inside = step(0.0, uv.x) * step(uv.x, 1.0) * step(0.0, uv.y) * step(uv.y, 1.0);\n" +
            "    gl_FragColor = vec4(color.rgb * inside, color.a);\n" +
            "}";

    public static PrequelFilter create(PrequelFilter.EffectType type) {
        switch (type) {
            case VHS:
                return new ShaderEffect(type, VHS_FS);
            case VHS2:
                return new ShaderEffect(type, VHS2_FS);
            case RADIAL_BLUR:
                return new ShaderEffect(type, RADIAL_BLUR_FS);
            case AROUND_BLUR:
                return new ShaderEffect(type, AROUND_BLUR_FS);
            case FILM:
                return new ShaderEffect(type, FILM_FS);
            case FISHEYE:
                return new ShaderEffect(type, FISHEYE_FS);
            default:
                return null;
        }
    }

    /**
     * One effect pass; must be built on the GL thread.
     */
    private static class ShaderEffect extends PrequelFilter {
        static final int PARAM_COUNT = 8;

        private final float[] params = new float[PARAM_COUNT];
        private final int positionLoc;
        private final int texCoordLoc;
        private final int resolutionLoc;
        private final int paramsLoc;
        private final int textureLoc;

        ShaderEffect(EffectType type, String fragmentShader) {
            this.type = type;
            programId = GlCoords.createProgram(VERTEX_SHADER, fragmentShader);
            positionLoc = GLES20.glGetAttribLocation(programId, "aPosition");
            texCoordLoc = GLES20.glGetAttribLocation(programId, "aTexCoord");
            resolutionLoc = GLES20.glGetUniformLocation(programId, "iResolution");
            paramsLoc = GLES20.glGetUniformLocation(programId, "uParams");
            textureLoc = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        }

        @Override
        public void renderEffect(int texture, int width, int height, float[] values) {
            // Entries past PARAM_COUNT are dropped, missing ones are 0.
            for (int i = 0; i < PARAM_COUNT; i++) {
                params[i] = values != null && i < values.length ? values[i] : 0f;
            }
            GLES20.glUseProgram(programId);
            GLES20.glUniform2f(resolutionLoc, width, height);
            GLES20.glUniform1fv(paramsLoc, PARAM_COUNT, params, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureLoc, 0);

            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlCoords.VERTEX_BUFFER);
            GLES20.glEnableVertexAttribArray(texCoordLoc);
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlCoords.TEXTURE_BUFFER);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(positionLoc);
            GLES20.glDisableVertexAttribArray(texCoordLoc);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUseProgram(0);
        }
    }
}
