/*
 * Draws one point sprite per vertex with a per-vertex brightness attribute; a single scale and a
 * single angle uniform apply to every point. setVertexData and setBrightnessData each replace
 * their array and rebuild a direct native-order float buffer. draw clears the target to opaque
 * black, binds uniforms and textures, and issues GL_POINTS over the current buffers.
 */
package com.prilaren.indieb.filter.disco;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DiscoPointFilter extends QuadShaderFilter {

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer brightnessBuffer;


    /**
     * These hold the last values sent to the shader; bindExtraUniforms overwrites both from values
     * on every draw.
     */
    private float scaleValue = 0.3f;
    private float angleValue = 0.0f;
    private float[] brightnessData = new float[]{1, 1, 1, 1,};


    /**
     * x,y pairs in clip space. The four default corners keep the buffer valid until setVertexData
     * is called.
     */
    private float[] vertexData = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f

    };

    private int brightnessLocation;
    private int sizeLocation;

    private int scaleLocation;
    private int angleLocation;

    public DiscoPointFilter() {
        super("tjh_pq_disco_point_vsh.glsl",
                "tjh_pq_disco_point_fsh.glsl");

        brightnessLocation = GLES20.glGetAttribLocation(programId, "brightness");
        sizeLocation = GLES20.glGetUniformLocation(programId, "u_Size");

        scaleLocation = GLES20.glGetUniformLocation(programId, "scale");
        angleLocation = GLES20.glGetUniformLocation(programId, "angle");


        setVertexData(vertexData);

        setBrightnessData(brightnessData);


    }

    @Override
    public void draw(int[] texIds, int width, int height, float[] values) {
        // Clears with alpha 1, so the uncovered parts of the layer are opaque black, unlike the
        // transparent clear in DiscoMultiPointFilter.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is src + dst * (1 - src), so overlapping sprites accumulate toward white.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        bindExtraUniforms(texIds, width, height, values);
        for (int i = 0; i < texIds.length; i++) {
            int ti = texIds[i];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ti);
            // Slot 0 is bound as sTexture and slot i > 0 as u_Texture followed by i, so the order
            // of texIds decides which sampler sees which texture.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, i == 0 ? "sTexture" : "u_Texture" + i), i);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);


        GLES20.glEnableVertexAttribArray(brightnessLocation);
        GLES20.glVertexAttribPointer(brightnessLocation, 1, GLES20.GL_FLOAT, false, 0, brightnessBuffer);

        // The point count follows vertexData, so brightnessData needs at least as many entries as
        // there are points.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexData.length / 2);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(brightnessLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Restores the default blend function and turns blending off for the draws that follow.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void bindExtraUniforms(int[] texIds, int width, int height, float[] values) {
        super.bindExtraUniforms(texIds, width, height, values);

        // values[0] is scale and values[1] is angle; DiscoMultiPointFilter reads angle first
        // instead.
        scaleValue = values[0];
        angleValue = values[1];
        GLES20.glUniform2f(sizeLocation, width, height);


        GLES20.glUniform1f(scaleLocation, scaleValue);
        GLES20.glUniform1f(angleLocation, angleValue);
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
