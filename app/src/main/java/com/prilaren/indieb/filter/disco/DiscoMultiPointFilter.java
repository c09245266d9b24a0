/*
 * Draws one point sprite per vertex, each with its own brightness attribute, using a program that
 * can sample up to six bound textures. Callers set positions and brightness through setVertexData
 * and setBrightnessData. Each of these keeps the array and rebuilds a direct native-order float
 * buffer. draw clears the target to transparent black, binds uniforms, textures and both
 * attributes, then issues GL_POINTS for vertexData.length / 2 points. bindExtraUniforms counts how
 * many star texture slots hold a positive id and turns that count into a threshold vector for the
 * shader.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

public class DiscoMultiPointFilter extends QuadShaderFilter {
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer brightnessBuffer;
    /**
     * The defaults are four x,y pairs at the clip-space corners with brightness 1 each, so both
     * buffers are valid before the first set call.
     */
    private float[] brightnessData = new float[]{1, 1, 1, 1,};
    private float[] vertexData = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f
    };

    private int brightnessLocation;
    private int sizeLocation;

    private int scale1Location;
    private int scale2Location;
    private int scale3Location;
    private int scale4Location;

    private int angleLocation;

    private int texNumLocation;

    private int thresholdLocation;

    public DiscoMultiPointFilter(){
        super("tjh_pq_disco_point_multi_vsh.glsl",
                "tjh_pq_disco_point_multi_fsh.glsl");

        // brightness is a per-vertex attribute, not a uniform, so draw feeds it from
        // brightnessBuffer alongside the positions.
        brightnessLocation = GLES20.glGetAttribLocation(programId, "brightness");
        sizeLocation = GLES20.glGetUniformLocation(programId, "u_Size");

        scale1Location = GLES20.glGetUniformLocation(programId, "scale1");
        scale2Location = GLES20.glGetUniformLocation(programId, "scale2");
        scale3Location = GLES20.glGetUniformLocation(programId, "scale3");
        scale4Location = GLES20.glGetUniformLocation(programId, "scale4");
        angleLocation = GLES20.glGetUniformLocation(programId, "angle");

        texNumLocation = GLES20.glGetUniformLocation(programId, "tex_num");
        thresholdLocation = GLES20.glGetUniformLocation(programId, "thresold");


        setVertexData(vertexData);

        setBrightnessData(brightnessData);
    }

    @Override
    public void draw(int[] texIds, int width, int height, float[] values) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is src + dst * (1 - src), a screen-like blend, so overlapping sprites
        // accumulate toward white instead of replacing each other.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        bindExtraUniforms(texIds, width, height, values);
        for (int i = 0; i < texIds.length; i++) {
            int ti = texIds[i];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ti);
            // Slot 0 is bound as sTexture and slot i > 0 as u_Texture followed by i, so the order
            // of texIds fixes which sampler sees which texture.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, i == 0 ? "sTexture" : "u_Texture" + i), i);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);


        GLES20.glEnableVertexAttribArray(brightnessLocation);
        GLES20.glVertexAttribPointer(brightnessLocation, 1, GLES20.GL_FLOAT, false, 0, brightnessBuffer);

        // The point count comes from vertexData, so brightnessData must hold at least that many
        // entries. An empty vertex array draws nothing.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexData.length/2);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(brightnessLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Restores the blend function and disables blending so that later draws in the same
        // context are not blended.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void bindExtraUniforms(int[] texIds, int width, int height, float[] values) {
        super.bindExtraUniforms(texIds, width, height, values);

        float angleValue = values[0];
        float scale1Value = values[1];
        float scale2Value = values[2];
        float scale3Value = values[3];
        float scale4Value = values[4];


        // Only slots 0, 3, 4 and 5 count as stars, and only when their id is above 0. For example,
        // ids {7, t, s, 9, -1, -1} give a count of 2.
        List<Integer> starTextureSlots = Arrays.asList(0, 3, 4, 5);
        int texNumValue = 0;
        for (int i = 0; i < texIds.length; i++) {
            texNumValue += starTextureSlots.contains(i) && (texIds[i] > 0) ? 1 : 0;
        }

        float[] threshold = new float[4];

        // The count maps to thresholds: 2 gives (3,0,0,0), 3 gives (2,4,0,0) and 4 gives
        // (2,3,4,0). A count of 0 or 1 leaves all four at zero. The count can be at most 4, since
        // only four slots are checked.
        if (texNumValue == 2) {
            threshold[0] = 3;
        } else if (texNumValue == 3) {
            threshold[0] = 2;
            threshold[1] = 4;
        } else if (texNumValue == 4) {
            threshold[0] = 2;
            threshold[1] = 3;
            threshold[2] = 4;
        }


        GLES20.glUniform4f(thresholdLocation, threshold[0], threshold[1], threshold[2], threshold[3]);
        // u_Size receives the target size in pixels, as a float pair.
        GLES20.glUniform2f(sizeLocation, width, height);


        GLES20.glUniform1f(scale1Location, scale1Value);
        GLES20.glUniform1f(scale2Location, scale2Value);
        GLES20.glUniform1f(scale3Location, scale3Value);
        GLES20.glUniform1f(scale4Location, scale4Value);
        GLES20.glUniform1f(angleLocation, angleValue);

        GLES20.glUniform1f(texNumLocation, texNumValue);
    }

    public void setBrightnessData(float[] brightnessData) {
        this.brightnessData = brightnessData;
        // Each float takes 4 bytes, and put copies the array, so later edits to the caller's array
        // do not reach the buffer until this method runs again.
        this.brightnessBuffer = ByteBuffer.allocateDirect(brightnessData.length * 4)
                //nativeorder 或littleendian
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(this.brightnessData);
        brightnessBuffer.position(0);
    }

    public void setVertexData(float[] vertexData) {
        this.vertexData = vertexData;
        this.vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(this.vertexData);
        vertexBuffer.position(0);
    }

}
