/*
 * Extends BaseFilter with a second image: a bitmap uploaded as a texture and sampled through
 * inputImageTexture2 on texture unit 3, with its own coordinate attribute inputTextureCoordinate2.
 * setBitmap records the bitmap and queues the upload with runOnDraw. onInit looks up the extra
 * attribute and sampler and re-queues a retained bitmap. onDrawArraysPre binds the coordinates and
 * texture before each draw, and destroy deletes the texture and resets its id so a later upload
 * can happen.
 */
package com.prilaren.indieb.blend.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.indieb.filter.BaseFilter;
import com.prilaren.indieb.filter.preset.GlUtils;
import com.prilaren.indieb.gl.util.Rotation;
import com.prilaren.indieb.gl.util.TextureCoordinates;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureOverlayFilter extends BaseFilter {
    private Bitmap bitmap;
    //纹理overlay
    public int textureLocation2;
    public int texCoord2Location;
    /**
     * -1 means no overlay texture has been uploaded; the queued upload only runs while the id is
     * -1.
     */
    public int overlayTextureId = -1;
    private ByteBuffer texCoordBuffer;

    public TextureOverlayFilter(String fragmentShader) {
        this("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
    }

    public TextureOverlayFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Sets default second coordinates with no rotation and no flip, so texCoordBuffer exists
        // before the first draw.
        setRotationAndFlip(Rotation.NORMAL, false, false);
    }

    @Override
    public void destroy() {
        super.destroy();
        GLES20.glDeleteTextures(1, new int[]{overlayTextureId}, 0);
        overlayTextureId = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        // The location is -1 when the shader has no inputTextureCoordinate2; the coordinate setup
        // is then skipped, but the texture is still bound.
        if (texCoord2Location >= 0) {
            GLES20.glEnableVertexAttribArray(texCoord2Location);
            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoord2Location, 2,
                    GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
        GLES20.glUniform1i(textureLocation2, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        texCoord2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        textureLocation2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        if (texCoord2Location >= 0) {
            GLES20.glEnableVertexAttribArray(texCoord2Location);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    public void setBitmap(final Bitmap b) {
        // A recycled bitmap is ignored and the previous one kept; null clears the stored bitmap
        // without deleting the uploaded texture.
        if (b != null && b.isRecycled()) {
            return;
        }
        bitmap = b;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // Once a texture exists, later bitmaps are stored but not uploaded until destroy
                // resets the id.
                if (overlayTextureId == -1) {
                    if (b != null && !b.isRecycled()) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        overlayTextureId = GlUtils.loadTexture(b, -1, false);
                    }
                }
            }
        });
    }

    public void setRotationAndFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        float[] rotatedTex = TextureCoordinates.getCoordinates(rotation, flipHorizontal, flipVertical);
        // Four vertices of two floats at four bytes each make 32 bytes, in native byte order as GL
        // reads it.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(rotatedTex);
        floatBuffer.flip();
        texCoordBuffer = byteBuffer;
    }

}
