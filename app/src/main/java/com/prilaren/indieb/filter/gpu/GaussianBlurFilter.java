/*
 * Blurs along one axis with shader source generated from sigma at construction rather than loaded
 * from assets. The constructor turns sigma into an even tap radius; buildVertexShader then
 * precomputes the sample coordinates as varyings, and buildFragmentShader weights and sums those
 * samples. Both builders recompute the same normalized weights, so they must stay in step.
 * setVertical picks whether setExtraUniforms steps one texel in y or in x, so one instance blurs a
 * single direction per draw. A sigma below 1 gives radius 0 and the pass-through shaders.
 */
package com.prilaren.indieb.filter.gpu;

import android.opengl.GLES20;

public class GaussianBlurFilter extends GPUFilter {

    /**
     * Pass-through shaders in this family's attribute and sampler names, for a radius below 1.
     */
    private static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTexCoord.xy;\n" +
            "}\n";
    private static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "uniform sampler2D sTexture;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(sTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * blurRadius must be even: pair k reads weight index 2k + 2, so an odd radius such as 3 runs
     * past the array. Below 1, the pass-through shader is returned.
     */
    private static String buildFragmentShader(int blurRadius, float sigma) {
        // Radius 0 returns the pass-through fragment shader that pairs with
        // NO_FILTER_VERTEX_SHADER.
        if (blurRadius < 1) {
            return NO_FILTER_FRAGMENT_SHADER;
        }
        // Samples the normal density at integer distances 0 to radius; every distance except 0 is
        // used on both sides, so it counts twice in the sum.
        float[] standardGaussianWeights = new float[blurRadius + 1];
        float sumOfWeights = 0.0F;
        for (int i = 0; i < blurRadius + 1; i++) {
            standardGaussianWeights[i] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(sigma, 2.0))));

            if (i == 0) {
                sumOfWeights += standardGaussianWeights[i];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[i];
            }
        }

        // Next, normalize these weights to prevent the clipping of the Gaussian curve at the end of the discrete samples from reducing luminance
        for (int i = 0; i < blurRadius + 1; i++) {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        // Pairs beyond the 7th are sampled directly in the fragment shader below; radius 16 has 8
        // pairs, so one pair overflows.
        int trueNumberOfOptimizedOffsets = blurRadius / 2 + (blurRadius % 2);

        // fragColor is read only for its alpha, which the output keeps unblurred.
        String shaderString = "" +
                "uniform sampler2D sTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n\n" +
                "varying highp vec2 blurCoordinates[" + (1 + (numberOfOptimizedOffsets * 2)) + "];\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "   lowp  vec3 sum = vec3(0.0);\n" +
                "   lowp  vec4 fragColor=texture2D(sTexture,textureCoordinate);\n";

        // Inner offset loop
        shaderString += "    sum += texture2D(sTexture, blurCoordinates[" + (0) + "]).rgb * " + standardGaussianWeights[0] + ";\n";
        // Both reads of a pair use the pair's combined weight, because the bilinear read at the
        // pair's offset already blends both taps.
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            shaderString += "    sum += texture2D(sTexture, blurCoordinates[" + (currentOptimizedOffset * 2 + 1) + "]).rgb * " + optimizedWeight + ";\n";
            shaderString += "    sum += texture2D(sTexture, blurCoordinates[" + (currentOptimizedOffset * 2 + 2) + "]).rgb * " + optimizedWeight + ";\n";
        }

        // If the number of required samples exceeds the amount we can pass in via varyings, we have to do dependent texture reads in the fragment shader
        if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {
            shaderString += "    highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";
            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {
                float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;
                // The offset is the weight-averaged distance of the two taps, so it lies between
                // 2k+1 and 2k+2 texels.
                float optimizedOffset = ((firstWeight * (currentOverlowTextureRead * 2 + 1)) + (secondWeight * (currentOverlowTextureRead * 2 + 2))) / optimizedWeight;
                shaderString += "    sum += texture2D(sTexture, blurCoordinates[0] + singleStepOffset * " + optimizedOffset + ").rgb * " + optimizedWeight + ";\n";
                shaderString += "    sum += texture2D(sTexture, blurCoordinates[0] - singleStepOffset * " + optimizedOffset + ").rgb * " + optimizedWeight + ";\n";
            }
        }

        // Footer
        shaderString += "    gl_FragColor = vec4(sum,fragColor.a);\n" +
                "}\n";
        return shaderString;
    }

    /**
     * Must declare the same blurCoordinates length as buildFragmentShader for the same radius,
     * because GLSL links varyings by name and type.
     */
    private static String buildVertexShader(int blurRadius, float sigma) {
        if (blurRadius < 1) {
            return NO_FILTER_VERTEX_SHADER;
        }
        //一维高斯核的权重值数组
        float[] standardGaussianWeights = new float[blurRadius + 1];
        float sumOfWeights = 0.0F;
        for (int i = 0; i < blurRadius + 1; i++) {
            //正态分布的概率密度函数
            standardGaussianWeights[i] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(sigma, 2.0))));

            if (i == 0) {
                sumOfWeights += standardGaussianWeights[i];
            } else {
                sumOfWeights += 2.0 * standardGaussianWeights[i];
            }
        }

        // 将每个像素的权重归一化，以防止光强度的衰减
        for (int i = 0; i < blurRadius + 1; i++) {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }

        // Next, from these weights we calculate the offsets to read interpolated values from
        // 通过线性插值优化,减少片段着色器查询次数，获得更好的性能
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int i = 0; i < numberOfOptimizedOffsets; i++) {
            float firstWeight = standardGaussianWeights[i * 2 + 1];
            float secondWeight = standardGaussianWeights[i * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            // Equal weights give the midpoint, for example 1.5 for taps 1 and 2; a heavier near
            // tap pulls the offset toward 2k+1.
            optimizedGaussianOffsets[i] = ((firstWeight * (i * 2 + 1)) + (secondWeight * (i * 2 + 2))) / optimizedWeight;
        }

        // Header
        String shaderString = "" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTexCoord;\n" +
                "\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 blurCoordinates[" + (1 + (numberOfOptimizedOffsets * 2)) + "];\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = aPosition;\n" +
                "   textureCoordinate = aTexCoord.xy;\n" +
                "    \n" +
                "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";

        // Inner offset loop
        shaderString += "    blurCoordinates[" + (0) + "] = aTexCoord.xy;\n";
        // Coordinate 0 is the centre; odd indices step forward and even indices step back along
        // the chosen axis by the pair's offset.
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            shaderString += "    blurCoordinates[" + (long) (currentOptimizedOffset * 2 + 1) + "] = aTexCoord.xy + singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset] + ";\n" +
                    "    blurCoordinates[" + (long) (currentOptimizedOffset * 2 + 2) + "] = aTexCoord.xy - singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset] + ";\n";
        }
        shaderString += "}\n";
        return shaderString;
    }

    private int texelWidthLocation, texelHeightLocation;
    private boolean vertical;

    /**
     * The radius is where the normal density falls to 1/256, rounded down. Example: sigma 2 gives
     * sqrt(-8 * ln(sqrt(8π)/256)) ≈ 5.61, which floors to 5.
     */
    public GaussianBlurFilter(float sigma) {
        super(1);
        int blurRadius = 0;
        if (sigma >= 1f) {
            int findRadius = (int) Math.floor(Math.sqrt(-2.0 * Math.pow(sigma, 2.0) * Math.log(1.0 / 256.0 * Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)))));
            // Rounds an odd radius up to the next even one, for example 5 to 6, which the fragment
            // builder's pair indexing requires.
            blurRadius = findRadius + (findRadius % 2);
        }
        // 根据radius和Sigma描述来生成
        String fragmentShader = buildFragmentShader(blurRadius, sigma);
        String vertexShader = buildVertexShader(blurRadius, sigma);
        // Dispatches to the override below, so the texel locations are looked up here as well.
        createProgram(vertexShader, fragmentShader);
    }

    @Override
    protected void setExtraUniforms() {
        // One texel step: a display height of 1920 gives 1/1920 in y and 0 in x.
        if (vertical) {
            GLES20.glUniform1f(texelWidthLocation, 0.0f);
            GLES20.glUniform1f(texelHeightLocation, 1.0f / displayRect.height());
        } else {
            GLES20.glUniform1f(texelWidthLocation, 1.0f / displayRect.width());
            GLES20.glUniform1f(texelHeightLocation, 0.0f);
        }
    }

    @Override
    public void createProgram(String vertexShader, String fragmentShader) {
        super.createProgram(vertexShader, fragmentShader);
        // In pass-through mode these uniforms do not exist, so the locations are -1 and GL ignores
        // their uploads.
        texelWidthLocation = GLES20.glGetUniformLocation(programId, "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(programId, "texelHeightOffset");
    }

    /**
     * Read on every draw, so the axis can change between draws.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}
