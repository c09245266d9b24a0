/*
 * Draws with a second input texture uploaded from a Bitmap, which the shader samples as
 * inputImageTexture2 on texture unit 3 using its own coordinate attribute. setBitmap keeps the
 * bitmap and queues its upload through runOnDraw. onPreDraw queues a fresh upload of the kept
 * bitmap before each draw, and bindOverlayTexture binds the resulting texture id and coordinates.
 * Subclasses may instead write textureId directly to point the overlay at a texture they rendered
 * themselves.
 */
package com.prilaren.indieb.filter.vibrance;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.indieb.gl.util.Rotation;
import com.prilaren.indieb.gl.util.TextureCoordinates;
import com.prilaren.indieb.filter.preset.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 使用一张bitmap作为texture2的filter。
 */

public class BitmapOverlayFilter extends FilterStage {

    /**
     * -1 means no overlay texture yet; the current value is handed to GlUtils.loadTexture together
     * with the reuse flag on every upload.
     */
    public int textureId = -1;
    private Bitmap bitmap;
    private int textureCoordLocation;
    private int overlayTextureLocation;
    private FloatBuffer textureCoordBuffer;


    public BitmapOverlayFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    @Override
    protected void bindOverlayTexture() {
        // Unit 3 matches the unit made active in setBitmap's upload task and the value given to
        // the sampler uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(overlayTextureLocation, 3);
        // glGetAttribLocation gives -1 when the program has no active inputTextureCoordinate2, and
        // then no coordinates are bound. The buffer is rewound because glVertexAttribPointer reads
        // from its current position.
        if (textureCoordLocation > -1) {
            textureCoordBuffer.position(0);
            GLES20.glEnableVertexAttribArray(textureCoordLocation);
            GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                    textureCoordBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        textureCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        overlayTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }


    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // A bitmap recycled after setBitmap is skipped here, so no further uploads are queued for
        // it.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap, true);
        }
    }

    /**
     * 从bitmap里面上传texture
     */
    public void setBitmap(final Bitmap newBitmap, final boolean reuse) {
        // A recycled bitmap is ignored and the previous one stays kept; null clears the kept
        // bitmap without queuing any upload.
        if (newBitmap != null && newBitmap.isRecycled()) {
            return;
        }
        bitmap = newBitmap;
        if (newBitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bitmap may be recycled between queuing this task and
                // running it.
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = GlUtils.loadTexture(newBitmap, textureId, reuse);
                }
            }
        });
    }


    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        float[] textureCords = TextureCoordinates.getCoordinates(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold 8 floats, that is four u,v pairs. Native order lets GL read them, and flip
        // leaves position at 0 and limit at the end of the data written.
        FloatBuffer buffer = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(textureCords).flip();
        textureCoordBuffer = buffer;
    }
}
