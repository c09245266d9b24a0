/*
 * Renders each frame of a GL preview through a long chain of switchable effect stages, then sends
 * the result to the screen, to a one-shot capture or to a frame-save callback. draw copies the OES
 * input texture into an offscreen target and runs applyEffects. It then applies render passes,
 * frame blending, retouch or camera compositing and the view overlays, and finishes with a render
 * to the current framebuffer. Intermediate results rotate through a ring of four render targets
 * handed out by nextRenderTarget: each stage binds a fresh target, draws, unbinds and passes that
 * target's texture id on. Public setters post their work through the abstract runOnGlThread; most
 * of them create filters, load textures and set the enable flags that applyEffects reads on the
 * next frame. initGlResources must run before draw, and release tears down every GL object it
 * built.
 */
package com.prilaren.indieb.gl.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.prilaren.indieb.bean.filter.BlendImage;
import com.prilaren.indieb.bean.filter.VideoEffect;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.cache.BitmapTextureCache;
import com.prilaren.indieb.cache.FilterFactory;
import com.prilaren.indieb.cache.TextureLoader;
import com.prilaren.indieb.filter.BaseFilter;
import com.prilaren.indieb.filter.FilterEntry;
import com.prilaren.indieb.filter.disco.DiscoMultiStarFilter;
import com.prilaren.indieb.filter.disco.DiscoStarFilter;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.filter.core.warp.WarpFilter;
import com.prilaren.indieb.filter.core.warp.WarpFilterFactory;
import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.media.decode.VideoDecoder;
import com.prilaren.indieb.media.decode.VideoPlayer;
import com.prilaren.indieb.egl.core.Dimension;
import com.prilaren.indieb.gles.base.EglCore;
import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;
import com.prilaren.indieb.filter.BlendFilter;
import com.prilaren.indieb.render.BlurPassFilter;
import com.prilaren.indieb.render.CameraTextureFilter;
import com.prilaren.indieb.render.ParticleFilter;
import com.prilaren.indieb.render.PassFilter;
import com.prilaren.indieb.render.Renderer;
import com.prilaren.indieb.render.ShaderFilter;
import com.prilaren.indieb.render.TextureCopyFilter;
import com.prilaren.indieb.render.TextureDrawFilter;
import com.prilaren.indieb.filter.chain.FilterChain;
import com.prilaren.indieb.filter.vibrance.SoftFocusFilter;
import com.prilaren.indieb.filter.dream.DreamFilter;
import com.prilaren.indieb.filter.gpu.KiraEffectFilter;
import com.prilaren.indieb.lut.LutPipeline;
import com.prilaren.indieb.pass.RenderPass;
import com.prilaren.indieb.chain.PrequelFairylandFilter;
import com.prilaren.indieb.chain.PrequelFilter;
import com.prilaren.indieb.chain.PrequelFilterFactory;
import com.prilaren.indieb.stellar.StellarScene;
import com.prilaren.indieb.util.CropRectCalculator;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply runOnGlThread, which every posted setter depends on, and onDrawPrepare, which
 * draw calls first on each frame before it reads inputTexture.
 */
public abstract class BaseDrawer {
    /**
     * Second texture passed to lutPipeline.draw; it is loaded from the color path in
     * setColorLutPaths and is -1 when unset, like lutPipelineTextureA.
     */
    private int lutPipelineTextureB;
    protected WarpFilter warpFilter;
    /**
     * Holds drawViewport as it was when startShoot ran; finishShoot restores it after the resized
     * shoot frame has been read back.
     */
    private Dimension savedViewport;
    private PassFilter passFilter;
    protected BlendFilter frameVideoBlend;
    protected View overlayView;
    protected SurfaceTexture overlaySurfaceTexture;
    protected CameraTextureFilter cameraTextureFilter;
    protected Surface overlaySurface;
    /**
     * Written by posted setters and by the seekAsync completion callback in setVideoEffectAt;
     * applyEffects reads it to decide whether the video-effect stage runs.
     */
    protected volatile boolean videoEffectEnabled;
    /**
     * Chooses where applyEffects draws overlayView. True draws it right after the fairyland stage;
     * false draws it after the blend images. Either way it is drawn once per frame.
     */
    protected boolean viewOverlayEnabled;
    protected volatile boolean warpEnabled;
    private PrequelFairylandFilter fairylandFilter;
    /**
     * When true, the video-effect texture is sampled through effectCoords from updateVideoMatrix
     * instead of through the full texture buffer.
     */
    protected boolean effectCrop;
    private boolean fairylandEnabled;
    private boolean fairylandSecondaryEnabled;
    private RenderTarget effectTarget;
    private ShaderFilter shaderFilter;
    private float[] shaderParams;
    /**
     * Source of increasing request ids for setVideoEffectAt; it is created in initGlResources, so
     * setVideoEffectAt needs initialisation first.
     */
    private AtomicInteger requestCounter;
    private PrequelFilter prequelFilter;
    private float[] prequelParams;
    private PrequelFilter fisheyeFilter;
    private float[] fisheyeParams;
    protected RenderPass maskPass;
    protected boolean maskEnabled;
    protected List<BlendImage> blendImages;
    protected BlendFilter imageBlend;
    protected BitmapTextureCache textureCache;
    protected FloatBuffer maskCoords;
    private TextureDrawFilter textureDrawFilter;
    protected VideoDecoder maskVideo;
    private FloatBuffer blendCoords;
    protected VideoDecoder maskVideo2;
    protected ParticleFilter particleFilter;
    private SoftFocusFilter softFocusFilter;
    protected BlendFilter overlayBlend;
    /**
     * Target last returned by nextRenderTarget. Stages bind it, unbind it and read its texture id
     * through this field, so no other nextRenderTarget call may come between a stage's bind and
     * its getTextureId.
     */
    protected RenderTarget currentTarget;
    private boolean softFocusEnabled;
    /**
     * Ring of four targets built in initGlResources. A texture read from one target stays valid
     * only until the ring returns to that target four nextRenderTarget calls later. A stage can
     * therefore hold an earlier result across at most three new targets.
     */
    protected RenderTarget[] renderTargets;
    private DiscoStarFilter discoStar;
    /**
     * Number of particles to draw; the particle stage runs only when this is positive and
     * particleTextureId is set.
     */
    protected volatile int particleCount;
    protected RenderTarget retouchTarget;
    private float[] adjustParams;
    protected VideoPlayer decoder;
    private boolean adjustEnabled;
    protected FloatBuffer particleBuffer;
    protected Dimension drawViewport;
    private DiscoMultiStarFilter discoMulti;
    protected FloatBuffer particleTexBuffer;
    protected volatile int viewWidth;
    private float[] discoParams;
    protected volatile int viewHeight;
    private boolean discoEnabled;
    private KiraEffectFilter kiraFilter;
    private int rotation;
    private BlurPassFilter blurPass;
    private boolean kiraEnabled;
    protected FilterChain filterChain;
    private boolean retouchEnabled;
    private StellarScene stellarScene;
    private RenderTarget blurTarget;
    private boolean stellarEnabled;
    private DreamFilter dreamFilter;
    private boolean dreamEnabled;
    private int frameWidth;
    private Frame currentFrame;
    protected TextureCopyFilter textureCopy;
    private int frameHeight;
    private int[] frameTextures;
    protected Renderer renderer;
    protected View overlayViewBottom;
    protected VideoDecoder frameVideoPlayer;
    protected SurfaceTexture overlayBottomSurfaceTexture;
    private boolean shootPending;
    /**
     * Filters added by addSegment, applied in list order by applyEffects; restoreSegment and
     * redoSegment move entries between this list and undoSegments.
     */
    protected List<FilterEntry> segments;
    protected Surface overlayBottomSurface;
    private boolean snapshotPending;
    /**
     * Stack of entries taken off segments by restoreSegment; the last element is the most recently
     * removed one.
     */
    protected List<FilterEntry> undoSegments;
    protected View overlayTopView;
    private SnapshotListener snapshotListener;
    protected BaseFilter effectFilter;
    private FrameSaveListener frameCaptureListener;
    protected GlFilter glFilter;
    protected SurfaceTexture overlayTopSurfaceTexture;
    protected EglCore eglCore;
    /**
     * When set, draw shows the copied input directly and skips every effect, every shoot and every
     * snapshot.
     */
    private boolean mirrorFlag;
    protected Surface overlayTopSurface;
    private RenderTarget snapshotTarget;
    protected VideoDecoder shootVideoPlayer;
    private boolean particleInvert;
    private LutPipeline lutPipeline;
    protected VideoDecoder effectVideoPlayer;
    private int lutPipelineTextureA;
    protected BlendFilter effectBlend;
    private DrawerListener listener;
    /**
     * Factor applied to width and height for the retouch blur and the prequel stage. For example,
     * 0.5 on a 720x1280 frame gives 360x640.
     */
    protected float scale = 1.0F;
    protected FloatBuffer vertexBuffer = GlCoords.TEXTURE_BUFFER;
    private float[] mvpMatrix = GlCoords.newIdentityMatrix();
    /**
     * OES texture created in initGlResources; draw copies it with textureMatrix and
     * transformMatrix at the start of each frame.
     */
    protected int inputTexture = -1;
    protected float[] textureMatrix = GlCoords.newIdentityMatrix();
    protected float[] transformMatrix = new float[16];
    /**
     * Position in the renderTargets ring; it only increases and is reduced modulo the ring length
     * when read.
     */
    private int renderIndex = 0;
    protected int overlayTextureId = -1;
    protected int maskTextureA = -1;
    protected int maskTextureB = -1;
    protected float maskOpacity = 1.0F;
    private FloatBuffer cropCoords = GlCoords.TEXTURE_BUFFER;
    private int cameraTextureId = -1;
    protected int overlayBottomTexture = -1;
    protected int overlayTopTexture = -1;
    protected FloatBuffer effectCoords = GlCoords.TEXTURE_BUFFER;
    protected int effectTextureId = -1;
    protected float effectOpacity = 1.0F;
    protected float effectScale = 1.0F;
    protected int lutTextureId = -1;
    protected float lutStrength = 1.0F;
    protected float lutOpacity = 1.0F;
    /**
     * Shared strength for segments that are not time-based, mapped to progress as strength * 3 +
     * 1, so the default 0.5 gives 2.5.
     */
    protected float blendStrength = 0.5F;
    /**
     * Id of the newest setVideoEffectAt request. It is -1 after resetEffectState, so a late
     * callback from an older decoder no longer matches.
     */
    private Integer effectRequestId = -1;
    private int lutSecondaryId = -1;
    /**
     * While true, a LUT is preceded by a pass-filter draw at offset -0.02; setKiraAnimated clears
     * it and reset sets it back.
     */
    private boolean lutFirstPass = true;
    /**
     * Size of the loaded effect video, used for its aspect ratio in updateVideoMatrix; it is
     * replaced from the decoder on each load.
     */
    protected int videoWidth = 720;
    protected int videoHeight = 1280;
    protected float blendOpacity = 1.0F;
    protected int particleTextureId = -1;
    protected float particleSize = 1.0F;
    protected float[] particleMatrix = new float[16];
    private int frameOverlayTexture = -1;
    /**
     * Starts true so the first initGlResources skips release; release sets it again, so a queued
     * loadBlendImages returns without loading.
     */
    private boolean released = true;

    /**
     * Disables the dream stage and releases its filter; setMaskFilter calls this first, so passing
     * a null matrix there leaves the stage off.
     */
    private void releaseMaskEffect() {
        dreamEnabled = false;
        if (dreamFilter != null) {
            dreamFilter.release();
            dreamFilter = null;
        }
    }

    /**
     * Clears effectFilter before releasing the old instance, so the sticker stage is skipped from
     * then on; setSticker and reset both start here.
     */
    private void releaseSticker() {
        BaseFilter filter = effectFilter;
        effectFilter = null;
        if (filter != null) {
            filter.release();
        }
    }

    /**
     * Uploads each image's texture at the drawViewport size while holding the textureCache lock,
     * which release also takes before clearing the cache. Does nothing once released or before a
     * viewport exists. An OutOfMemoryError stops the loop and is only logged, so the remaining
     * images keep whatever textureId they already had. The list is still installed and its fit
     * coordinates computed.
     */
    private void loadBlendImages(List<BlendImage> imageList) {
        if (released || drawViewport == null) {
            return;
        }
        if (textureCache == null) {
            textureCache = new BitmapTextureCache();
            textureCache.trimCache();
        }
        synchronized (textureCache) {
            if (textureCache == null) {
                return;
            }
            try {
                for (BlendImage blendImage : imageList) {
                    blendImage.textureId = TextureLoader.loadTextureIdOptimized(blendImage.getImagePath(), drawViewport.width, drawViewport.height, false);
                }
            } catch (OutOfMemoryError e) {
                Log.e("BaseDrawer", "loadBlendImages: OOM");
            }
        }
        blendImages = imageList;
        loadBlendImageSizes();
    }

    private void releaseFisheye() {
        fisheyeParams = null;
        if (fisheyeFilter != null) {
            fisheyeFilter.release();
            fisheyeFilter = null;
        }
    }

    /**
     * Releases every segment filter and drops the list; undoSegments is left for clearUndoSegments
     * to release.
     */
    private void releaseDrawables() {
        if (segments != null) {
            for (FilterEntry entry : segments) {
                entry.filter.release();
            }
        }
        segments = null;
    }

    private void releaseSmoothMask() {
        shaderParams = null;
        if (shaderFilter != null) {
            shaderFilter.release();
            shaderFilter = null;
        }
    }

    /**
     * releaseLutFilter and releaseLutOverlay both release the one fairylandFilter shared by
     * setTemplateFilter and setFairylandParams, so calling either drops the instance for both
     * uses. They differ only in which enable flag they clear.
     */
    private void releaseLutFilter() {
        fairylandEnabled = false;
        if (fairylandFilter != null) {
            fairylandFilter.release();
            fairylandFilter = null;
        }
    }

    private void releaseMaskFilter() {
        kiraEnabled = false;
        if (kiraFilter != null) {
            kiraFilter.release();
            kiraFilter = null;
        }
    }

    private void releaseLutOverlay() {
        fairylandSecondaryEnabled = false;
        if (fairylandFilter != null) {
            fairylandFilter.release();
            fairylandFilter = null;
        }
    }

    /**
     * Releases the lutPipeline and both of its textures; after this the lutPipeline branch in
     * applyEffects no longer runs.
     */
    private void releaseShootResources() {
        if (lutPipeline != null) {
            lutPipeline.release();
            lutPipeline = null;
        }
        if (lutPipelineTextureA != -1) {
            TextureLoader.releaseTexture(lutPipelineTextureA);
            lutPipelineTextureA = -1;
        }
        if (lutPipelineTextureB != -1) {
            TextureLoader.releaseTexture(lutPipelineTextureB);
            lutPipelineTextureB = -1;
        }
    }

    private void releasePrequelParams() {
        prequelParams = null;
    }

    /**
     * Renders the finished frame into the current ring target at the given size and reads it back
     * through finishShoot while that target is still bound. The caller must call nextRenderTarget
     * first, because this method binds currentTarget directly.
     */
    private void drawToShootTarget(int texture, int x, int y, int width, int height) {
        currentTarget.bind(width, height);
        GLES20.glViewport(x, y, width, height);
        renderer.render(null, null, texture, -1, 0.0F, true);
        finishShoot(width, height);
        currentTarget.unbind();
    }

    private void releaseBezierMask() {
        if (prequelFilter != null) {
            prequelFilter.release();
            prequelFilter = null;
        }
    }

    /**
     * Renders into the current target, hands the read-back bitmap to frameCaptureListener and
     * clears snapshotPending, so the callback fires once per setFrameCaptureListener call. Returns
     * the target's texture so that draw still shows this frame on screen.
     */
    private int readShootFrame(int texture, int x, int y, int width, int height) {
        currentTarget.bind(width, height);
        renderer.render(null, null, texture, -1, 0.0F, false);
        Bitmap bitmap = GlCoords.readBitmap(width, height);
        frameCaptureListener.onFrameSaved(bitmap);
        snapshotPending = false;
        currentTarget.unbind();
        return currentTarget.getTextureId();
    }

    /**
     * Disables the mask stage, resets its opacity to 1, and releases both mask textures, the mask
     * pass and both mask decoders.
     */
    private void releaseEffectChain() {
        this.maskEnabled = false;
        maskOpacity = 1.0F;
        if (maskTextureB != -1) {
            GlCoords.deleteTexture(maskTextureB);
            maskTextureB = -1;
        }
        if (maskTextureA != -1) {
            GlCoords.deleteTexture(maskTextureA);
            maskTextureA = -1;
        }
        if (maskPass != null) {
            maskPass.release();
            maskPass = null;
        }
        if (maskVideo2 != null) {
            maskVideo2.release();
            maskVideo2 = null;
        }
        if (maskVideo != null) {
            maskVideo.release();
            maskVideo = null;
        }
    }

    /**
     * Reads the bound target into a bitmap, restores the viewport saved by startShoot and clears
     * shootPending before calling the listener. The listener is then dropped, so each startShoot
     * is answered once.
     */
    private void finishShoot(int width, int height) {
        Bitmap bitmap = GlCoords.readBitmap(width, height);
        // When no viewport was saved, the current one stays.
        drawViewport = savedViewport == null ? drawViewport : savedViewport;
        shootPending = false;
        SnapshotListener listener = snapshotListener;
        if (listener != null) {
            listener.onBitmapReady(bitmap);
            snapshotListener = null;
        }
    }

    private void releaseMaskOverlay() {
        stellarEnabled = false;
        if (stellarScene != null) {
            stellarScene.release();
            stellarScene = null;
        }
    }

    /**
     * Full teardown of the main overlay view: its Surface, SurfaceTexture and OES texture.
     * drawOverlayView calls this when lockCanvas fails; after that the overlay stage is skipped
     * because overlayView is null.
     */
    private void releaseOverlayResources() {
        overlayView = null;
        if (overlaySurface != null) {
            overlaySurface.release();
            overlaySurface = null;
        }
        if (overlaySurfaceTexture != null) {
            overlaySurfaceTexture.release();
            overlaySurfaceTexture = null;
        }
        if (overlayTextureId != -1) {
            GlCoords.deleteTexture(overlayTextureId);
            overlayTextureId = -1;
        }
    }

    /**
     * Does nothing unless a bottom view is attached. Otherwise it frees the view's texture,
     * Surface and SurfaceTexture, all of which setOverlayViewBottom recreates on every call.
     */
    private void releaseOverlayBottom() {
        if (overlayViewBottom == null) {
            return;
        }
        overlayViewBottom = null;
        if (overlayBottomTexture != -1) {
            GlCoords.deleteTexture(overlayBottomTexture);
            overlayBottomTexture = -1;
        }
        if (overlayBottomSurface != null) {
            overlayBottomSurface.release();
            overlayBottomSurface = null;
        }
        if (overlayBottomSurfaceTexture != null) {
            overlayBottomSurfaceTexture.release();
            overlayBottomSurfaceTexture = null;
        }
    }

    /**
     * Runs the effect stages in a fixed order, each taking the previous texture and returning a
     * new one: LUT, segments, one of kira/particles/stellar/dream, disco adjust and multi-star,
     * soft focus, mask, fairyland, shader, prequel, fisheye, one of sticker/GL filter/LUT
     * pipeline, video effect, blend images, overlay view and filter chain. Most stages render into
     * a fresh ring target at width x height. Disabled stages pass the texture through unchanged.
     */
    private int applyEffects(int texture, int width, int height) {
        // First LUT pass: a pass-filter draw at offset -0.02, only while lutFirstPass is still
        // true.
        if (lutTextureId != -1 && lutFirstPass) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            passFilter.setOffset(-0.02F);
            passFilter.draw(texture);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        // The LUT is applied at strength times opacity; for example, 0.8 * 0.5 gives 0.4.
        if (lutTextureId != -1) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            renderer.render(null, null, texture, lutTextureId, lutStrength * lutOpacity, true);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        if (segments != null) {
            for (FilterEntry entry : segments) {
                if (entry.filter.isTimeBased()) {
                    // time-based segments only run inside their own time range
                    if (decoder.getPosition() >= entry.start && decoder.getPosition() < entry.end) {
                        // Progress is 1 at the segment start and grows by one per 1E06 of decoder
                        // position. For example, position 2,500,000 with start 1,000,000 gives
                        // 2.5.
                        float progress = (decoder.getPosition() - entry.start) / 1E06F + 1.0F;
                        entry.filter.setProgress(progress);
                        GLES20.glViewport(0, 0, width, height);
                        entry.filter.setInputSize(width, height);
                        texture = entry.filter.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
                    }
                    // A time-based segment outside its range is skipped, and the texture passes
                    // through unchanged.
                    continue;
                }
                GLES20.glViewport(0, 0, width, height);
                entry.filter.setInputSize(width, height);
                // Segments that are not time-based all share blendStrength, mapped as strength * 3
                // + 1: 0.5 gives 2.5 and 1 gives 4.
                entry.filter.setProgress(blendStrength * 3.0F + 1.0F);
                // During a shoot, the segment output size follows the frame size passed in.
                if (shootPending) {
                    entry.filter.setOutputSize(width, height);
                }
                texture = entry.filter.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
            }
        }
        // Only one of kira, particles, stellar and dream runs per frame, in that priority; the
        // kira branch also hosts the secondary fairyland draw.
        if (kiraEnabled) {
            // Kira is sized from drawViewport rather than from width and height, so it follows the
            // changed viewport while a shoot is pending.
            texture = kiraFilter.drawFrame(drawViewport.width, drawViewport.height, texture);
            if (fairylandSecondaryEnabled) {
                // The secondary LUT falls back to the main LUT.
                int secondaryLut = lutSecondaryId == -1 ? lutTextureId : lutSecondaryId;
                texture = fairylandFilter.draw(texture, lutTextureId, secondaryLut, width, height);
            }
        } else if (particleTextureId != -1 && particleCount > 0) {
            // Particles are drawn into their own target and then blended over the current texture
            // at full opacity with overlayBlend. Three targets are in use here, which fits within
            // the ring of four.
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            particleFilter.draw(particleSize, particleTextureId, particleTexBuffer, particleBuffer, particleCount, particleMatrix, !particleInvert, true);
            currentTarget.unbind();
            int particleTexture = currentTarget.getTextureId();
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            overlayBlend.blend(texture, particleTexture, 1.0F);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        } else if (stellarEnabled) {
            texture = stellarScene.render(width, height, texture, lutTextureId);
        } else if (dreamEnabled) {
            texture = dreamFilter.render(width, height, texture);
        }
        int adjustMask;
        // The disco-star adjust stage first draws stars from the current texture into a separate
        // target, then copyTexture combines the two. The last drawStars argument is true while the
        // decoder is not stopped.
        if (adjustEnabled) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            discoStar.drawStars(texture, width, height, adjustParams, !decoder.isStopped());
            currentTarget.unbind();
            adjustMask = currentTarget.getTextureId();
        } else {
            adjustMask = -1;
        }
        if (adjustEnabled && adjustMask != -1) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            discoStar.copyTexture(texture, adjustMask, width, height);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        // The multi-star stage draws in one pass with discoParams, again passing whether the
        // decoder is running.
        if (discoEnabled) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            discoMulti.drawStars(texture, width, height, discoParams, !decoder.isStopped());
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        if (softFocusEnabled) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            softFocusFilter.setSize(width, height);
            softFocusFilter.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        // Each mask texture is first copied through maskCoords into its own target, and -1 is
        // passed for a missing one; maskPass.process then combines them with maskOpacity.
        if (maskEnabled) {
            int maskA;
            if (maskTextureA != -1) {
                nextRenderTarget().bind(width, height);
                GLES20.glViewport(0, 0, width, height);
                textureCopy.draw(maskTextureA, GlCoords.TEXTURE_MATRIX, GlCoords.IDENTITY_MATRIX, maskCoords);
                currentTarget.unbind();
                maskA = currentTarget.getTextureId();
            } else {
                maskA = -1;
            }
            int maskB;
            if (maskTextureB != -1) {
                nextRenderTarget().bind(width, height);
                GLES20.glViewport(0, 0, width, height);
                textureCopy.draw(maskTextureB, GlCoords.TEXTURE_MATRIX, GlCoords.IDENTITY_MATRIX, maskCoords);
                currentTarget.unbind();
                maskB = currentTarget.getTextureId();
            } else {
                maskB = -1;
            }
            texture = maskPass.process(texture, maskA, maskB, maskOpacity);
        }
        // This stage runs independently of the kira branch, so with both fairyland flags set and
        // kira on, the shared fairyland filter draws twice in one frame.
        if (fairylandEnabled) {
            int secondaryLut = lutSecondaryId == -1 ? lutTextureId : lutSecondaryId;
            texture = fairylandFilter.draw(texture, lutTextureId, secondaryLut, width, height);
        }
        if (viewOverlayEnabled) {
            texture = drawOverlayView(texture, width, height);
        }
        if (shaderParams != null) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            shaderFilter.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER, shaderParams);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        // The prequel stage renders into effectTarget at the scaled size. For example, scale 0.5
        // on 720x1280 draws at 360x640, and later stages bind full-size ring targets again.
        if (prequelParams != null) {
            float scale = this.scale;
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);
            effectTarget.bind(scaledWidth, scaledHeight);
            GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
            prequelFilter.draw(texture, scaledWidth, scaledHeight, prequelParams);
            effectTarget.unbind();
            texture = effectTarget.getTextureId();
        }
        if (fisheyeParams != null) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            fisheyeFilter.draw(texture, width, height, fisheyeParams);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        // Sticker, GL filter and LUT pipeline are exclusive, in that order. The sticker draws with
        // a viewport of the view size and returns its own texture without using a ring target.
        if (effectFilter != null) {
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            texture = effectFilter.draw(texture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
        } else if (glFilter != null) {
            nextRenderTarget().bind(viewWidth, viewHeight);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            glFilter.setInputTexture(0, texture);
            glFilter.drawFrame();
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        } else if (lutPipeline != null) {
            texture = lutPipeline.draw(texture, lutPipelineTextureA, lutPipelineTextureB, lutStrength * lutOpacity, width, height);
        }
        // The effect video's OES texture is copied with a vertical flip, cropped through
        // effectCoords when effectCrop is set. With warp on, the warped result is what gets
        // blended. Blend opacity is effectOpacity * effectScale, e.g. 0.8 * 0.5 = 0.4.
        if (videoEffectEnabled) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            textureCopy.draw(effectTextureId, GlCoords.TEXTURE_MATRIX, GlCoords.VERTICAL_FLIP_MATRIX, effectCrop ? effectCoords : GlCoords.TEXTURE_BUFFER);
            currentTarget.unbind();
            int effectTexture = currentTarget.getTextureId();
            if (warpFilter != null && warpEnabled) {
                nextRenderTarget().bind(width, height);
                GLES20.glViewport(0, 0, width, height);
                warpFilter.setIntensity(effectOpacity * effectScale);
                // Warp speed is 24 for a video source and 149 for any other source.
                warpFilter.setSpeed(decoder.sourceType == MediaType.VIDEO ? 24.0F : 149.0F);
                warpFilter.draw(texture, effectTexture, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
                currentTarget.unbind();
                texture = currentTarget.getTextureId();
            }
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            effectBlend.blend(texture, effectTexture, effectOpacity * effectScale);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        // Each image is blended in list order with the blend filter for its mode. Cropped images
        // are first drawn through blendCoords, which are fitted to the size of the first image
        // only.
        if (blendImages != null) {
            for (BlendImage image : blendImages) {
                int textureId = image.textureId;
                if (image.crop) {
                    nextRenderTarget();
                    imageBlend = textureCache.getTexture(image.blendMode);
                    currentTarget.bind(width, height);
                    GLES20.glViewport(0, 0, width, height);
                    textureDrawFilter.draw(image.textureId, null, null, blendCoords);
                    currentTarget.unbind();
                    textureId = currentTarget.getTextureId();
                }
                nextRenderTarget();
                imageBlend = textureCache.getTexture(image.blendMode);
                currentTarget.bind(width, height);
                GLES20.glViewport(0, 0, width, height);
                BlendFilter blend = imageBlend;
                float opacity = image.opacity;
                // Adjustable images scale their own opacity by blendOpacity; for example, 0.6 *
                // 0.5 gives 0.3.
                if (image.canAdjust) {
                    opacity *= blendOpacity;
                }
                blend.blend(texture, textureId, opacity);
                currentTarget.unbind();
                texture = currentTarget.getTextureId();
            }
        }
        if (!viewOverlayEnabled) {
            texture = drawOverlayView(texture, width, height);
        }
        // The filter chain runs last and binds no ring target here, so its output texture comes
        // from the chain itself.
        if (filterChain != null) {
            GLES20.glViewport(0, 0, width, height);
            texture = filterChain.draw(texture, width, height);
        }
        return texture;
    }

    /**
     * Composites the rendered frame with a background. The background is the blurred retouch
     * texture when applyRetouch produced one; otherwise a copy of the camera texture cropped
     * through cropCoords; otherwise the frame is returned unchanged. Both blends use overlayBlend
     * at full opacity, with the background as the first argument.
     */
    private int applyBlendOverlay(int retouchTexture, int texture, int width, int height) {
        if (retouchTexture != -1) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            overlayBlend.blend(retouchTexture, texture, 1.0F);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        } else if (cameraTextureId != -1) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            textureDrawFilter.draw(cameraTextureId, null, null, cropCoords);
            currentTarget.unbind();
            int cameraTexture = currentTarget.getTextureId();
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            overlayBlend.blend(cameraTexture, texture, 1.0F);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        return texture;
    }

    /**
     * Crops the effect output into retouchTarget, a target outside the ring, then blurs it at the
     * scaled size; for example, 1080x1920 at 0.5 blurs at 540x960. Returns -1 when retouch is off,
     * so applyBlendOverlay falls through to its other cases.
     */
    private int applyRetouch(int texture, int width, int height) {
        int result;
        if (retouchEnabled) {
            if (retouchTarget == null) {
                retouchTarget = new RenderTarget();
            }
            retouchTarget.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            textureDrawFilter.draw(texture, null, null, cropCoords);
            retouchTarget.unbind();
            int croppedTexture = retouchTarget.getTextureId();
            float scale = this.scale;
            result = blurPass.draw(croppedTexture, (int) (width * scale), (int) (height * scale));
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Blends the frame decoration over the image. First the frame-video texture is blended with
     * frameVideoBlend, then each still-frame texture in order, skipping slots still at -1.
     */
    private int applyFrameBlend(int texture, int width, int height) {
        if (frameOverlayTexture != -1) {
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            textureCopy.draw(frameOverlayTexture, GlCoords.IDENTITY_MATRIX, GlCoords.IDENTITY_MATRIX, GlCoords.TEXTURE_BUFFER);
            currentTarget.unbind();
            int frameTexture = currentTarget.getTextureId();
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            List<Integer> frameBlendMode = currentFrame.blendMode;
            if (frameBlendMode != null && frameBlendMode.size() > 1) {
                // A second blend-mode entry, when present, overrides the video blend chosen in
                // setFrameVideo.
                frameVideoBlend = textureCache.getTexture(frameBlendMode.get(1).intValue());
            }
            frameVideoBlend.blend(texture, frameTexture, 1.0F);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        if (frameTextures != null) {
            for (int i = 0; i < frameTextures.length; i++) {
                if (frameTextures[i] != -1) {
                    nextRenderTarget();
                    List<Integer> blendMode = currentFrame.blendMode;
                    if (blendMode != null && blendMode.size() > 0) {
                        // Modes repeat when there are fewer modes than textures: 3 textures with
                        // modes [A, B] use A, B, A. An empty or missing list uses mode 0.
                        imageBlend = textureCache.getTexture(blendMode.get(i % blendMode.size()).intValue());
                    } else {
                        imageBlend = textureCache.getTexture(0);
                    }
                    currentTarget.bind(width, height);
                    GLES20.glViewport(0, 0, width, height);
                    imageBlend.blend(texture, frameTextures[i], 1.0F);
                    currentTarget.unbind();
                    texture = currentTarget.getTextureId();
                }
            }
        }
        return texture;
    }

    /**
     * Redraws overlayView into its Surface each frame. The canvas is cleared to transparent, the
     * view draws, and the buffer is posted. updateTexImage then latches it into the OES texture
     * that cameraTextureFilter composites over the input. If lockCanvas throws
     * IllegalArgumentException, the overlay is torn down and the input is returned as is.
     */
    private int drawOverlayView(int texture, int width, int height) {
        if (overlayView != null) {
            Canvas canvas;
            try {
                canvas = overlaySurface.lockCanvas(null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseOverlayResources();
                return texture;
            }
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            overlayView.draw(canvas);
            overlaySurface.unlockCanvasAndPost(canvas);
            overlaySurfaceTexture.updateTexImage();
            nextRenderTarget().bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            cameraTextureFilter.draw(texture, overlayTextureId);
            currentTarget.unbind();
            texture = currentTarget.getTextureId();
        }
        return texture;
    }

    /**
     * Renders a texture through the renderer with an optional matrix into a fresh target. With
     * whiteBackground, the clear color is switched to opaque white for this draw only and the four
     * saved components are restored afterwards, because every later draw shares the same renderer.
     */
    private int renderPass(int texture, int width, int height, float[] matrix, boolean whiteBackground) {
        nextRenderTarget().bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        float[] clearColor = renderer.getClearColor();
        if (whiteBackground) {
            renderer.setClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        renderer.render(null, matrix, texture, -1, 0.0F, true);
        if (whiteBackground) {
            renderer.setClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        }
        currentTarget.unbind();
        return currentTarget.getTextureId();
    }

    /**
     * Builds cropCoords for the retouch crop from the view's aspect ratio, only in retouch mode
     * and with a nonzero view size. For a rotation of 90 or 270 the ratio is inverted and the two
     * offsets swapped. Each offset is (crop - viewport) / crop; for example, a 960-wide crop of a
     * 720-wide viewport gives 240 / 960 = 0.25.
     */
    private void updateCropMatrix() {
        // Checking the product rejects a zero side before the division below.
        if (retouchEnabled && viewWidth * viewHeight != 0) {
            float ratio = viewWidth * 1.0F / viewHeight;
            float cropRatio = rotation == 90 || rotation == 270 ? 1.0F / ratio : ratio;
            Rect crop = CropRectCalculator.cropRectForRatio(drawViewport.width, drawViewport.height, cropRatio);
            int width = crop.width();
            int height = crop.height();
            float xOffset = (width - drawViewport.width) * 1.0F / width;
            float yOffset = (height - drawViewport.height) * 1.0F / height;
            if (rotation == 90 || rotation == 270) {
                float tmp = xOffset;
                xOffset = yOffset;
                yOffset = tmp;
            }
            cropCoords = GlCoords.cropTextureBuffer(xOffset, yOffset);
        }
    }

    /**
     * Recomputes cropCoords from the frame aspect ratio, only when a camera texture exists and
     * both frame sides are nonzero, using the same offset formula as updateCropMatrix.
     */
    private void updateVideoCropMatrix() {
        if (cameraTextureId == -1) {
            return;
        }
        if (frameWidth * frameHeight != 0) {
            Rect videoCrop = CropRectCalculator.cropRectForRatio(drawViewport.width, drawViewport.height, frameWidth * 1.0F / frameHeight);
            int width = videoCrop.width();
            int height = videoCrop.height();
            cropCoords = GlCoords.cropTextureBuffer((width - drawViewport.width) * 1.0F / width, (height - drawViewport.height) * 1.0F / height);
        }
    }

    /**
     * Fits blendCoords to the first blend image's pixel size within drawViewport. Any failure
     * reading the size is printed, and the previous coordinates are kept.
     */
    private void loadBlendImageSizes() {
        if (blendImages != null && blendImages.size() > 0 && drawViewport != null) {
            try {
                Size imageSize = EncryptShaderUtil.instance.getImageSizeFromFullPath(blendImages.get(0).getImagePath());
                blendCoords = GlCoords.fitTextureBuffer(drawViewport.width, drawViewport.height, imageSize.getWidth(), imageSize.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets effectCoords so the effect video is cropped to the view's aspect, with offset (crop -
     * view) / crop on each axis; returns early on a zero view size.
     */
    private void updateVideoMatrix() {
        if (viewHeight * viewWidth == 0) {
            return;
        }
        float videoRatio = videoWidth * 1.0F / videoHeight;
        Rect videoCrop = CropRectCalculator.cropRectForRatio(viewWidth, viewHeight, videoRatio);
        effectCoords = GlCoords.cropTextureBuffer((videoCrop.width() - viewWidth) * 1.0F / videoCrop.width(), (videoCrop.height() - viewHeight) * 1.0F / videoCrop.height());
    }

    private void releaseCameraTexture() {
        if (cameraTextureId != -1) {
            GlCoords.deleteTexture(cameraTextureId);
            cameraTextureId = -1;
        }
    }

    /**
     * Stores the value only while at least one segment exists; with no segments, the call has no
     * effect.
     */
    public void setBlendStrength(float value) {
        runOnGlThread(() -> {
            if (segments != null && segments.size() > 0) {
                blendStrength = value;
            }
        });
    }

    /**
     * Runs on the caller's thread, not through runOnGlThread. The next draw reads one frame back
     * to the listener and clears the pending flag.
     */
    public void setFrameCaptureListener(FrameSaveListener listener) {
        frameCaptureListener = listener;
        snapshotPending = true;
    }

    /**
     * Clears the id before deleting the texture, and also drops the secondary LUT, so setLutPath
     * with an empty path removes both.
     */
    protected void releaseLutTexture() {
        int texture = lutTextureId;
        if (texture != -1) {
            lutTextureId = -1;
            GlCoords.deleteTexture(texture);
        }
        releaseLutSecondaryTexture();
    }

    /**
     * Sets one curve parameter on an existing soft-focus filter; ignored until setColorCurve has
     * created one.
     */
    public void setCurveValue(float val, int index) {
        runOnGlThread(() -> {
            if (softFocusFilter == null) {
                return;
            }
            softFocusFilter.setParam(val, index);
        });
    }

    protected void releaseLutSecondaryTexture() {
        int texture = lutSecondaryId;
        if (texture != -1) {
            lutSecondaryId = -1;
            GlCoords.deleteTexture(texture);
        }
    }

    /**
     * Creates the soft-focus filter on first use, loads all curve values and enables the stage.
     */
    public void setColorCurve(float[] curvesValue) {
        runOnGlThread(() -> {
            if (softFocusFilter == null) {
                softFocusFilter = new SoftFocusFilter();
            }
            softFocusFilter.setAllParams(curvesValue);
            softFocusEnabled = true;
        });
    }

    /**
     * Turns the video effect and warp off and frees the effect OES texture and both effect
     * decoders; warpFilter itself is kept for reuse. Resetting effectRequestId makes any pending
     * seek callback fail its id check.
     */
    protected void resetEffectState() {
        effectRequestId = -1;
        videoEffectEnabled = false;
        warpEnabled = false;
        if (effectTextureId != -1) {
            GlCoords.deleteTexture(effectTextureId);
            effectTextureId = -1;
        }
        if (effectVideoPlayer != null) {
            effectVideoPlayer.release();
            effectVideoPlayer = null;
        }
        if (shootVideoPlayer != null) {
            shootVideoPlayer.release();
            shootVideoPlayer = null;
        }
    }

    /**
     * Advances one frame on each decoder in use: the effect decoder only while the effect is
     * enabled, the mask decoders only while masking is on, and the frame video whenever it is
     * present.
     */
    protected void pauseVideos() {
        if (videoEffectEnabled && effectVideoPlayer != null) {
            effectVideoPlayer.advanceFrame();
        }
        if (maskEnabled && maskVideo != null) {
            maskVideo.advanceFrame();
        }
        if (maskEnabled && maskVideo2 != null) {
            maskVideo2.advanceFrame();
        }
        if (frameVideoPlayer != null) {
            frameVideoPlayer.advanceFrame();
        }
    }

    public void setParticleSize(float size) {
        runOnGlThread(() -> this.particleSize = size);
    }

    /**
     * Posts a teardown that returns every effect to its default while keeping the GL objects from
     * initGlResources, the segments and the frame textures. Afterwards viewOverlayEnabled is off
     * and lutFirstPass is on again.
     */
    public void reset() {
        runOnGlThread(() -> {
            releaseSticker();
            releaseVideoEffect();
            resetEffectState();
            releaseParticleTextures();
            releaseLutTexture();
            clearBlendImages();
            releaseOverlay();
            releaseOverlayBottom();
            releaseLutFilter();
            releaseSmoothMask();
            releasePrequelParams();
            releaseMaskFilter();
            releaseColorCurve();
            releaseWarpMesh();
            releaseWarp();
            releaseLutOverlay();
            releaseMaskOverlay();
            releaseMaskEffect();
            releaseEffectChain();
            releaseShootResources();
            releaseFisheye();
            viewOverlayEnabled = false;
            lutFirstPass = true;
        });
    }

    /**
     * Called at the start of every draw, before inputTexture is copied.
     */
    protected abstract void onDrawPrepare();

    /**
     * Converts a percent to a fraction, e.g. 75 to 0.75. Writes it to index 1 of both the
     * disco-star adjust params and the multi-star params; each write happens only if that filter
     * and its array exist.
     */
    public void setFilterStrengthPercent(final int percent) {
        runOnGlThread(() -> {
            final float value = percent / 100.0F;
            setFilterValue(value, 1);
            setFilterAt(value, 1);
        });
    }

    /**
     * Pushes a new output size, round(view side * scale), to the sticker, the segments, the GL
     * filter and the kira filter; for example, 720x1280 at 0.5 gives 360x640. Also refreshes the
     * crop coordinates that depend on size.
     */
    protected void setScale(float scale) {
        runOnGlThread(() -> {
            int width = Math.round(viewWidth * scale);
            int height = Math.round(viewHeight * scale);
            if (effectFilter != null) {
                effectFilter.setOutputSize(width, height);
            }
            if (segments != null) {
                for (FilterEntry entry : segments) {
                    entry.filter.setOutputSize(width, height);
                }
            }
            if (glFilter != null) {
                glFilter.onSizeChanged(width, height);
            }
            if (kiraFilter != null) {
                kiraFilter.updateSize(width, height);
            }
            if (videoEffectEnabled) {
                updateVideoMatrix();
            }
            loadBlendImageSizes();
            if (frameWidth * frameHeight != 0) {
                updateVideoCropMatrix();
            }
        });
    }

    /**
     * Creates the disco-star filter on first use; setAdjustParams does nothing until it exists.
     */
    public void setBackgroundPath(String path) {
        runOnGlThread(() -> {
            if (discoStar == null) {
                discoStar = new DiscoStarFilter();
            }
            discoStar.loadStarTexture(path);
        });
    }

    /**
     * Every posted setter depends on this, and the queued work makes GL calls, so it must run
     * where the GL context is current.
     */
    public abstract void runOnGlThread(Runnable runnable);

    /**
     * Loads the effect video for a shoot and enables it immediately, unlike setVideoEffectAt,
     * which waits for its seek. A position of -1 seeks to the middle; for example, a duration of
     * 8000 seeks to 4000. Failures are only printed and leave the effect off.
     */
    public void setShootVideoEffect(VideoEffect effect, long position) {
        runOnGlThread(() -> {
            resetEffectState();
            if (effect != null && effect.getVideoSDPath() != null) {
                try {
                    if (textureCache == null) {
                        textureCache = new BitmapTextureCache();
                        textureCache.trimCache();
                    }
                    if (effectTextureId == -1) {
                        effectTextureId = GlCoords.createOesTexture();
                    }
                    effectOpacity = effect.opacity;
                    effectBlend = textureCache.getTexture(effect.blendMode);
                    shootVideoPlayer = new VideoDecoder(effect.getVideoSDPath(), effectTextureId);
                    videoWidth = shootVideoPlayer.getWidth();
                    videoHeight = shootVideoPlayer.getHeight();
                    updateVideoMatrix();
                    long seekPosition = position == -1L ? shootVideoPlayer.getDuration() / 2L : position;
                    shootVideoPlayer.seekTo(seekPosition);
                    effectCrop = effect.crop;
                    videoEffectEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes all still-frame textures and forgets the frame, then deletes the frame-video texture
     * and releases its decoder. It runs inline, so its GL calls need the context current on the
     * calling thread.
     */
    public void releaseFrameTextures() {
        if (frameTextures != null && frameTextures.length > 0) {
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameTextures = null;
            currentFrame = null;
        }
        if (frameVideoPlayer != null) {
            GLES20.glDeleteTextures(1, new int[]{frameOverlayTexture}, 0);
            frameOverlayTexture = -1;
            frameVideoPlayer.release();
            frameVideoPlayer = null;
        }
    }

    /**
     * Posted version that also calls listener.onReleased, but only when still-frame textures
     * existed; the video part runs only if both its texture and its decoder exist.
     */
    public void releaseFrameTexturesAsync() {
        runOnGlThread(() -> {
            if (frameTextures != null && frameTextures.length > 0) {
                GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
                frameTextures = null;
                currentFrame = null;
                if (listener != null) {
                    listener.onReleased();
                }
            }
            if (frameOverlayTexture != -1 && frameVideoPlayer != null) {
                GLES20.glDeleteTextures(1, new int[]{frameOverlayTexture}, 0);
                frameOverlayTexture = -1;
                frameVideoPlayer.release();
                frameVideoPlayer = null;
            }
        });
    }

    public void setFlipEnabled(boolean enabled) {
        runOnGlThread(() -> {
            if (discoStar != null) {
                discoStar.setFixedSeed(enabled);
            }
            if (discoMulti != null) {
                discoMulti.setRandomized(enabled);
            }
        });
    }

    /**
     * Marks the drawer released first, then frees every effect, the EGL helper, the shared
     * filters, the input texture, the cache and the render-target ring. It is synchronized
     * together with draw, so it cannot run in the middle of a frame. initGlResources must run
     * again before the next draw.
     */
    public synchronized void release() {
        released = true;
        retouchEnabled = false;
        releaseViewSurface();
        resetEffectState();
        clearBlendImages();
        releaseLutTexture();
        releaseSticker();
        releaseVideoEffect();
        releaseParticleTextures();
        releaseLutFilter();
        releasePrequelParams();
        releaseBezierMask();
        releaseSmoothMask();
        releaseFrameTextures();
        releaseOverlayResources();
        releaseOverlayBottom();
        releaseEffectChain();
        releaseMaskFilter();
        releaseColorCurve();
        releaseWarpMesh();
        releaseWarp();
        releaseLutOverlay();
        releaseMaskOverlay();
        releaseMaskEffect();
        releaseShootResources();
        releaseFisheye();
        releaseCameraTexture();
        releaseDrawables();
        if (filterChain != null) {
            filterChain.release();
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (snapshotTarget != null) {
            snapshotTarget.release();
            snapshotTarget = null;
        }
        if (textureCopy != null) {
            textureCopy.release();
            textureCopy = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (inputTexture != -1) {
            GlCoords.deleteTexture(inputTexture);
            inputTexture = -1;
        }
        // Clearing under the cache's lock waits for any loadBlendImages loop that holds it.
        if (textureCache != null) {
            synchronized (textureCache) {
                textureCache.clear();
                textureCache = null;
            }
        }
        if (renderTargets != null) {
            for (RenderTarget renderTarget : renderTargets) {
                if (renderTarget != null) {
                    renderTarget.release();
                }
            }
            renderTargets = null;
        }
        if (particleFilter != null) {
            particleFilter.release();
            particleFilter = null;
        }
        if (effectTarget != null) {
            effectTarget.release();
            effectTarget = null;
        }
        if (blurPass != null) {
            blurPass.release();
            blurPass = null;
        }
        if (blurTarget != null) {
            blurTarget.release();
            blurTarget = null;
        }
        if (retouchTarget != null) {
            retouchTarget.release();
            retouchTarget = null;
        }
        if (textureDrawFilter != null) {
            textureDrawFilter.release();
            textureDrawFilter = null;
        }
    }

    /**
     * Replaces any existing stellar scene with a new one sized to drawViewport; null params or a
     * missing viewport leave the old scene in place.
     */
    public void setStellarFilter(float[] params) {
        runOnGlThread(() -> {
            if (params != null && drawViewport != null) {
                releaseMaskOverlay();
                stellarScene = new StellarScene();
                stellarScene.createChain();
                stellarScene.resize(drawViewport.width, drawViewport.height);
                stellarScene.setParams(params);
                stellarEnabled = true;
            }
        });
    }

    /**
     * Undo: moves the last segment onto undoSegments without releasing it and returns how many
     * segments remain, or 0 when there is nothing to undo. Runs on the caller's thread.
     */
    public int restoreSegment() {
        if (segments != null && segments.size() > 0) {
            if (undoSegments == null) {
                undoSegments = new ArrayList<>();
            }
            undoSegments.add(segments.remove(segments.size() - 1));
            return segments.size();
        }
        return 0;
    }

    /**
     * Attaches a view that draw paints over the final frame. Any previous top view is torn down
     * first, and a null view only detaches. The Surface buffer size is set to the given width and
     * height.
     */
    public void setOverlayViewTop(View v, int width, int height) {
        runOnGlThread(() -> {
            releaseViewSurface();
            if (v == null) {
                return;
            }
            if (cameraTextureFilter == null) {
                cameraTextureFilter = new CameraTextureFilter();
            }
            if (overlayTopTexture == -1) {
                overlayTopTexture = GlCoords.createOesTexture();
            }
            if (overlayTopSurfaceTexture == null) {
                overlayTopSurfaceTexture = new SurfaceTexture(overlayTopTexture);
            }
            overlayTopSurfaceTexture.setDefaultBufferSize(width, height);
            overlayTopSurface = new Surface(overlayTopSurfaceTexture);
            overlayTopView = v;
        });
    }

    /**
     * Clears glFilter before destroying the old instance, so the GL filter stage is skipped until
     * setLookupTable installs a new one.
     */
    protected void releaseVideoEffect() {
        GlFilter glFilter = this.glFilter;
        this.glFilter = null;
        if (glFilter != null) {
            glFilter.destroy();
        }
    }

    /**
     * Seeks the effect and mask decoders back to 0 under the same enable conditions as
     * pauseVideos; the frame video is not rewound.
     */
    protected void rewindVideos() {
        if (videoEffectEnabled && effectVideoPlayer != null) {
            effectVideoPlayer.seekSync(0L);
        }
        if (maskEnabled && maskVideo != null) {
            maskVideo.seekSync(0L);
        }
        if (maskEnabled && maskVideo2 != null) {
            maskVideo2.seekSync(0L);
        }
    }

    /**
     * Creates the kira filter on demand, sized to the view; on any creation error it is released
     * and the call ends with kira off. Enabling kira clears lutFirstPass, so the pre-LUT pass
     * stops until reset.
     */
    public void setKiraAnimated(boolean animated) {
        runOnGlThread(() -> {
            if (drawViewport == null) {
                return;
            }
            if (kiraFilter == null) {
                try {
                    kiraFilter = new KiraEffectFilter();
                    kiraFilter.createChain();
                    kiraFilter.updateSize(viewWidth, viewHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseMaskFilter();
                    return;
                }
            }
            kiraFilter.setEnabled(animated);
            lutFirstPass = false;
            kiraEnabled = true;
        });
    }

    /**
     * Moves the most recently undone segment back to the end of segments and returns how many undo
     * entries remain. Returns 0 when there is nothing to redo or segments was never created.
     */
    public int redoSegment() {
        if (segments != null && undoSegments != null && undoSegments.size() > 0) {
            segments.add(undoSegments.remove(undoSegments.size() - 1));
            return undoSegments.size();
        }
        return 0;
    }

    /**
     * Sets params on the shared fairyland filter and enables its secondary draw, which runs only
     * inside the kira branch of applyEffects.
     */
    public void setFairylandParams(float[] optimizeParams) {
        runOnGlThread(() -> {
            if (fairylandFilter == null) {
                fairylandFilter = new PrequelFairylandFilter();
            }
            fairylandFilter.setParams(optimizeParams);
            fairylandSecondaryEnabled = true;
        });
    }

    /**
     * Wraps position into each decoder's length; for example, position 7500 on a duration of 3000
     * seeks to 1500. A zero duration seeks to 0 instead of dividing by zero.
     */
    protected void seekVideos(long position) {
        if (videoEffectEnabled && effectVideoPlayer != null) {
            effectVideoPlayer.seekSync(effectVideoPlayer.getDuration() != 0L ? position % effectVideoPlayer.getDuration() : 0L);
        }
        if (maskEnabled && maskVideo != null) {
            maskVideo.seekSync(maskVideo.getDuration() != 0L ? position % maskVideo.getDuration() : 0L);
        }
        if (maskEnabled && maskVideo2 != null) {
            maskVideo2.seekSync(maskVideo2.getDuration() != 0L ? position % maskVideo2.getDuration() : 0L);
        }
    }

    /**
     * Replaces the current frame with an animated one. It sets up one still-frame slot starting at
     * -1, which loadFrameImages fills in the background, plus an OES texture and decoder for the
     * frame video. Without a second blend-mode entry, the video blend uses mode 2. A decoder
     * failure is printed and the frame keeps only its still image; listeners hear onFrameChanged
     * either way.
     */
    public void setFrameVideo(Frame frame) {
        runOnGlThread(() -> {
            releaseFrameTextures();
            if (textureCache == null) {
                textureCache = new BitmapTextureCache();
                textureCache.trimCache();
            }
            currentFrame = frame;
            frameTextures = new int[]{-1};
            loadFrameImages(0L, -1L);
            if (frameOverlayTexture == -1) {
                frameOverlayTexture = GlCoords.createOesTexture();
            }
            List<Integer> blendMode = frame.blendMode;
            if (blendMode != null && blendMode.size() > 1) {
                frameVideoBlend = textureCache.getTexture(frame.blendMode.get(1).intValue());
            } else {
                frameVideoBlend = textureCache.getTexture(2);
            }
            try {
                frameVideoPlayer = new VideoDecoder(frame.getFrameTextureFile().getPath(), frameOverlayTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frameVideoPlayer != null) {
                frameVideoPlayer.seekAsync(effectRequestId, 0L, null);
            }
            if (listener != null) {
                listener.onFrameChanged(frame);
            }
        });
    }

    public void setFrameListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses the overlay OES texture and SurfaceTexture when they already exist, since
     * releaseOverlay keeps them, and creates only a new Surface for the new view.
     */
    public void setOverlayView(View v, int width, int height) {
        runOnGlThread(() -> {
            releaseOverlay();
            if (v == null) {
                return;
            }
            if (cameraTextureFilter == null) {
                cameraTextureFilter = new CameraTextureFilter();
            }
            if (overlayTextureId == -1) {
                overlayTextureId = GlCoords.createOesTexture();
            }
            if (overlaySurfaceTexture == null) {
                overlaySurfaceTexture = new SurfaceTexture(overlayTextureId);
            }
            overlaySurfaceTexture.setDefaultBufferSize(width, height);
            overlaySurface = new Surface(overlaySurfaceTexture);
            overlayView = v;
        });
    }

    /**
     * Turns the multi-star stage off and destroys its filter, so setFilterParams is ignored until
     * setParticlePaths runs again.
     */
    public void releaseWarp() {
        discoEnabled = false;
        if (discoMulti != null) {
            discoMulti.release();
            discoMulti = null;
        }
    }

    public void setMosaicSize(final int sizeWidth, final int sizeHeight) {
        runOnGlThread(() -> {
            if (filterChain != null) {
                filterChain.setMosaicSize(sizeWidth, sizeHeight);
            }
        });
    }

    /**
     * Unlike the top and main overlays, creates a new texture and SurfaceTexture on every call,
     * after releasing the old ones.
     */
    public void setOverlayViewBottom(View v, int width, int height) {
        runOnGlThread(() -> {
            releaseOverlayBottom();
            if (v == null) {
                return;
            }
            if (cameraTextureFilter == null) {
                cameraTextureFilter = new CameraTextureFilter();
            }
            overlayBottomTexture = GlCoords.createOesTexture();
            overlayBottomSurfaceTexture = new SurfaceTexture(overlayBottomTexture);
            overlayBottomSurfaceTexture.setDefaultBufferSize(width, height);
            overlayBottomSurface = new Surface(overlayBottomSurfaceTexture);
            overlayViewBottom = v;
        });
    }

    /**
     * Detaches the view and releases only its Surface; the OES texture and SurfaceTexture stay for
     * reuse by setOverlayView.
     */
    protected void releaseOverlay() {
        overlayView = null;
        if (overlaySurface != null) {
            overlaySurface.release();
            overlaySurface = null;
        }
    }

    public void setChainParam(int key, float value, int index) {
        runOnGlThread(() -> {
            if (filterChain != null) {
                filterChain.setParam(key, value, index);
            }
        });
    }

    /**
     * Queues a capture at a new width. When the width differs, drawViewport is replaced with one
     * of the same aspect; for example, 720x1280 shot at width 1080 gives round(1080 / 0.5625) =
     * 1920 high. The next draw renders the frame, reads it back, restores the saved viewport and
     * calls the listener instead of drawing to the screen.
     */
    public void startShoot(String outputPath, int width, SnapshotListener listener) {
        runOnGlThread(() -> {
            Dimension viewport = drawViewport;
            if (viewport == null) {
                Log.e("BaseDrawer", "shoot: drawViewport is null");
                return;
            }
            savedViewport = viewport;
            int viewportWidth = viewport.width;
            if (width != viewportWidth) {
                int height = Math.round(width * 1.0F / (viewportWidth * 1.0F / viewport.height));
                drawViewport = new Dimension(0, 0, width, height);
            }
            snapshotListener = listener;
            shootPending = true;
        });
    }

    public void setViewOverlayEnabled(boolean enabled) {
        runOnGlThread(() -> viewOverlayEnabled = enabled);
    }

    /**
     * Ignored until the view has a size. Creates the blur pass and its target on first use and
     * sets the retouch flag. A non-negative value also becomes the blur level. The crop
     * coordinates are then rebuilt.
     */
    public void setRetouchMode(boolean isRetouch, float cropRatio) {
        runOnGlThread(() -> {
            if (viewWidth * viewHeight == 0) {
                return;
            }
            if (blurPass == null) {
                blurPass = new BlurPassFilter();
            }
            if (blurTarget == null) {
                blurTarget = new RenderTarget();
            }
            retouchEnabled = isRetouch;
            if (cropRatio >= 0.0F) {
                blurPass.setBlurLevel(cropRatio);
            }
            updateCropMatrix();
        });
    }

    /**
     * Forwards a keyed parameter to the renderer; ignored before initGlResources has created it.
     */
    public void setStickerParam(int key, float value) {
        runOnGlThread(() -> {
            if (renderer == null) {
                return;
            }
            renderer.setParam(key, value);
        });
    }

    /**
     * Removes and releases the last segment outright, so unlike restoreSegment it cannot be
     * redone. Runs on the caller's thread.
     */
    public void deleteLastSegment() {
        if (segments != null && segments.size() > 0) {
            if (undoSegments == null) {
                undoSegments = new ArrayList<>();
            }
            segments.remove(segments.size() - 1).filter.release();
        }
    }

    public void setBlendOpacity(float blendOpacity) {
        runOnGlThread(() -> this.blendOpacity = blendOpacity);
    }

    /**
     * Wakes each decoder in use, under the same enable conditions as pauseVideos.
     */
    protected void wakeDecoders() {
        if (videoEffectEnabled && effectVideoPlayer != null) {
            effectVideoPlayer.wakeDecoder();
        }
        if (maskEnabled && maskVideo != null) {
            maskVideo.wakeDecoder();
        }
        if (maskEnabled && maskVideo2 != null) {
            maskVideo2.wakeDecoder();
        }
        if (frameVideoPlayer != null) {
            frameVideoPlayer.wakeDecoder();
        }
    }

    public void releaseColorCurve() {
        softFocusEnabled = false;
        if (softFocusFilter != null) {
            softFocusFilter.release();
            softFocusFilter = null;
        }
    }

    public void setBlendImages(List<BlendImage> blendImages) {
        setBlendImagesSync(blendImages, false);
    }

    /**
     * Resets mvpMatrix to identity and multiplies the given matrix by it, which leaves a copy of
     * matrix. draw applies it in the first render pass of every frame.
     */
    public void setTransformMatrix(final float[] matrix) {
        runOnGlThread(() -> {
            Matrix.setIdentityM(this.mvpMatrix, 0);
            Matrix.multiplyMM(this.mvpMatrix, 0, matrix, 0, this.mvpMatrix, 0);
        });
    }

    public void releaseWarpMesh() {
        adjustEnabled = false;
        if (discoStar != null) {
            discoStar.destroy();
            discoStar = null;
        }
    }

    /**
     * Clears the old images first, so a null or empty list removes blending. With sync set and an
     * EglCore present, loading is handed to eglCore.post instead of running inside this task.
     */
    public void setBlendImagesSync(List<BlendImage> blendImages, boolean sync) {
        runOnGlThread(() -> {
            clearBlendImages();
            if (blendImages != null && blendImages.size() > 0) {
                if (sync) {
                    if (eglCore != null) {
                        eglCore.post(() -> loadBlendImages(blendImages));
                        return;
                    }
                }
                loadBlendImages(blendImages);
            }
        });
    }

    /**
     * Same identity-then-multiply copy into the current frame's matrix, which draw applies in the
     * second render pass of a framed image; ignored when no frame is set.
     */
    public void setFrameMatrix(float[] matrix) {
        runOnGlThread(() -> {
            if (currentFrame == null) {
                return;
            }
            Matrix.setIdentityM(currentFrame.matrix, 0);
            Matrix.multiplyMM(currentFrame.matrix, 0, matrix, 0, currentFrame.matrix, 0);
        });
    }

    /**
     * Does nothing if no particle texture is loaded; otherwise deletes it and also releases both
     * LUT textures through releaseLutTexture.
     */
    protected void releaseParticleTextures() {
        int texture = particleTextureId;
        if (texture == -1) {
            return;
        }
        particleTextureId = -1;
        GlCoords.deleteTexture(texture);
        releaseLutTexture();
    }

    /**
     * Writes into the array given to setAdjustParams, which is held by reference, so the caller's
     * array changes too; index must lie within that array.
     */
    public void setFilterValue(float val, int index) {
        runOnGlThread(() -> {
            if (discoStar != null && adjustParams != null) {
                adjustParams[index] = val;
            }
        });
    }

    public void setMaskMatrix(float[] mat) {
        runOnGlThread(() -> {
            if (dreamFilter == null) {
                return;
            }
            dreamFilter.applyParams(mat);
        });
    }

    /**
     * Takes effect only after setBackgroundPath has created the disco-star filter; otherwise the
     * params are dropped and the stage stays off.
     */
    public void setAdjustParams(float[] params) {
        runOnGlThread(() -> {
            if (discoStar == null) {
                return;
            }
            adjustParams = params;
            adjustEnabled = true;
        });
    }

    /**
     * Picks a still frame by time: index = millis / 44100 modulo the frame count, so millis 88200
     * with 3 frames gives 2. The bitmap is decoded on a ThreadManager worker, then uploaded in a
     * task posted through runOnGlThread. If the frame was released in the meantime, the bitmap is
     * only recycled. Nothing happens for a frame without a frameVideo.
     */
    public void loadFrameImages(final long millis, final long pts) {
        if (currentFrame != null && !TextUtils.isEmpty(currentFrame.frameVideo)) {
            ThreadManager.getInstance().execute(() -> {
                final int index = (int) (millis / 44100L % currentFrame.frameList.size());
                final Bitmap bitmap = EncryptShaderUtil.instance.getImageFromFullPath(
                        currentFrame.getFrameFile(currentFrame.frameList.get(index)).getPath());
                runOnGlThread(() -> {
                    if (frameTextures != null && frameVideoPlayer != null) {
                        final int texture = GlCoords.loadTexture(bitmap);
                        bitmap.recycle();
                        // Deletes the texture currently in slot 0 before storing the new id there.
                        GLES20.glDeleteTextures(1, frameTextures, 0);
                        frameTextures[0] = texture;
                        return;
                    }
                    // already released
                    bitmap.recycle();
                });
            });
        }
    }

    /**
     * Tears down the top overlay view, its Surface, SurfaceTexture and OES texture, only when a
     * view is attached.
     */
    protected void releaseViewSurface() {
        if (overlayTopView == null) {
            return;
        }
        overlayTopView = null;
        if (overlayTopSurface != null) {
            overlayTopSurface.release();
            overlayTopSurface = null;
        }
        if (overlayTopSurfaceTexture != null) {
            overlayTopSurfaceTexture.release();
            overlayTopSurfaceTexture = null;
        }
        if (overlayTopTexture != -1) {
            GlCoords.deleteTexture(overlayTopTexture);
            overlayTopTexture = -1;
        }
    }

    public void setPortraitEnabled(boolean enabled) {
        runOnGlThread(() -> {
            if (filterChain != null) {
                filterChain.setPortraitEnabled(enabled);
            }
        });
    }

    public void setStellarParams(float[] params) {
        runOnGlThread(() -> {
            if (stellarScene == null) {
                return;
            }
            stellarScene.setParams(params);
        });
    }

    /**
     * Always drops the previous dream filter. A non-null matrix with a viewport builds a new one
     * sized to drawViewport and enables the stage.
     */
    public void setMaskFilter(float[] mat, boolean seeking) {
        runOnGlThread(() -> {
            releaseMaskEffect();
            if (mat != null && drawViewport != null) {
                if (dreamFilter == null) {
                    dreamFilter = new DreamFilter();
                }
                dreamFilter.resize(drawViewport.width, drawViewport.height);
                dreamFilter.applyParams(mat);
                dreamFilter.setEnabled(seeking);
                dreamEnabled = true;
            }
        });
    }

    /**
     * Replaces the sticker; a null path or missing viewport only removes it. The filter is sized
     * to the view, marked time-based according to startRecord, initialised, then given startPos as
     * progress, in that order.
     */
    public void setSticker(String resourcePath, boolean startRecord, float startPos) {
        runOnGlThread(() -> {
            releaseSticker();
            if (resourcePath != null && drawViewport != null) {
                BaseFilter filter = FilterFactory.createFilter(resourcePath);
                if (filter == null) {
                    return;
                }
                filter.setOutputSize(Math.round(viewWidth), Math.round(viewHeight));
                filter.setTimeBased(startRecord);
                filter.init();
                filter.setProgress(startPos);
                effectFilter = filter;
            }
        });
    }

    /**
     * Renders one frame at width x height. The input is copied into a ring target, run through
     * applyEffects at the view size, then rendered through mvpMatrix. With a frame decoration, it
     * is rendered on white, frame-blended and rendered again through the frame's own matrix. The
     * result is composited with the retouch or camera background, then with the top and bottom
     * overlay views. A pending shoot ends the frame without drawing to the screen; a pending
     * snapshot is read back and still shown.
     */
    public synchronized void draw(int width, int height) throws Exception {
        onDrawPrepare();
        int fbWidth = Math.round(width);
        int fbHeight = Math.round(height);
        nextRenderTarget().bind(fbWidth, fbHeight);
        GLES20.glViewport(0, 0, fbWidth, fbHeight);
        textureCopy.draw(inputTexture, textureMatrix, transformMatrix, vertexBuffer);
        currentTarget.unbind();
        int texture = currentTarget.getTextureId();
        // Mirror mode shows the copied input and returns before any effect or capture.
        if (mirrorFlag) {
            GLES20.glViewport(0, 0, fbWidth, fbHeight);
            renderer.render(null, null, texture, -1, 0.0F, true);
            return;
        }
        int effectTexture = applyEffects(texture, viewWidth, viewHeight);
        // Java evaluates the arguments left to right, so the retouch blur runs before the render
        // passes; its target lies outside the ring, so the passes cannot overwrite it.
        int baseOutput = applyBlendOverlay(applyRetouch(effectTexture, fbWidth, fbHeight),
                currentFrame == null ? renderPass(effectTexture, fbWidth, fbHeight, mvpMatrix, false)
                        : renderPass(applyFrameBlend(renderPass(effectTexture, fbWidth, fbHeight, mvpMatrix, true), fbWidth, fbHeight), fbWidth, fbHeight, currentFrame.matrix, false),
                fbWidth, fbHeight);
        // The top overlay is composited first, then the bottom one; each is redrawn from its view
        // every frame.
        if (overlayTopView != null) {
            Canvas c = overlayTopSurface.lockCanvas(null);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            overlayTopView.draw(c);
            overlayTopSurface.unlockCanvasAndPost(c);
            overlayTopSurfaceTexture.updateTexImage();
            nextRenderTarget().bind(fbWidth, fbHeight);
            GLES20.glViewport(0, 0, fbWidth, fbHeight);
            cameraTextureFilter.draw(baseOutput, overlayTopTexture);
            currentTarget.unbind();
            baseOutput = currentTarget.getTextureId();
        }
        if (overlayViewBottom != null) {
            Canvas c = overlayBottomSurface.lockCanvas(null);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            overlayViewBottom.draw(c);
            overlayBottomSurface.unlockCanvasAndPost(c);
            overlayBottomSurfaceTexture.updateTexImage();
            nextRenderTarget().bind(fbWidth, fbHeight);
            GLES20.glViewport(0, 0, fbWidth, fbHeight);
            cameraTextureFilter.draw(baseOutput, overlayBottomTexture);
            currentTarget.unbind();
            baseOutput = currentTarget.getTextureId();
        }
        // The shoot frame takes the place of the on-screen draw for this call.
        if (shootPending) {
            nextRenderTarget();
            drawToShootTarget(baseOutput, 0, 0, fbWidth, fbHeight);
            return;
        }
        if (snapshotPending) {
            nextRenderTarget();
            baseOutput = readShootFrame(baseOutput, 0, 0, fbWidth, fbHeight);
        }
        GLES20.glViewport(0, 0, Math.round(fbWidth), Math.round(fbHeight));
        renderer.render(null, null, baseOutput, -1, 0.0F, true);
    }

    public void setLutOpacity(float opacity) {
        runOnGlThread(() -> lutOpacity = opacity);
    }

    public void setLutStrength(float strength) {
        runOnGlThread(() -> lutStrength = strength);
    }

    /**
     * Always drops the current LUTs first, the secondary one included; an empty path stops there.
     * Creates the pass filter used for the first LUT pass.
     */
    public void setLutPath(String path) {
        runOnGlThread(() -> {
            releaseLutTexture();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (passFilter == null) {
                passFilter = new PassFilter();
            }
            lutTextureId = TextureLoader.loadTextureId(path);
        });
    }

    /**
     * A null or blank path only clears the secondary LUT, after which the fairyland stages fall
     * back to the main LUT.
     */
    public void setSecondaryLutPath(String path) {
        runOnGlThread(() -> {
            releaseLutSecondaryTexture();
            if (path != null && path.trim().length() != 0) {
                if (passFilter == null) {
                    passFilter = new PassFilter();
                }
                lutSecondaryId = TextureLoader.loadTextureId(path);
            }
        });
    }

    public void setVideoEffect(VideoEffect effect) {
        setVideoEffectAt(effect, 0L);
    }

    /**
     * Loads an effect video, its blend mode and, when requested, a warp filter, but turns the
     * effect on only from the seekAsync callback. Each call takes a new id from requestCounter and
     * stores it as effectRequestId. A callback from an earlier call therefore finds a newer id and
     * returns without enabling anything. Any failure is printed and the state is reset.
     */
    public void setVideoEffectAt(VideoEffect effect, long position) {
        runOnGlThread(() -> {
            resetEffectState();
            if (effect != null && effect.getVideoSDPath() != null) {
                try {
                    if (textureCache == null) {
                        textureCache = new BitmapTextureCache();
                        textureCache.trimCache();
                    }
                    if (effectTextureId == -1) {
                        effectTextureId = GlCoords.createOesTexture();
                    }
                    effectOpacity = effect.opacity;
                    effectBlend = textureCache.getTexture(effect.blendMode);
                    if (effect.warp) {
                        if (warpFilter == null) {
                            warpFilter = WarpFilterFactory.create();
                        }
                        warpEnabled = true;
                    }
                    effectVideoPlayer = new VideoDecoder(effect.getVideoSDPath(), effectTextureId);
                    Integer requestId = effectRequestId = requestCounter.getAndIncrement();
                    // only the latest request turns the effect on once it is ready
                    effectVideoPlayer.seekAsync(requestId, position, id -> {
                        if (id != effectRequestId) {
                            return;
                        }
                        videoEffectEnabled = true;
                    });
                    videoWidth = effectVideoPlayer.getWidth();
                    videoHeight = effectVideoPlayer.getHeight();
                    updateVideoMatrix();
                    effectCrop = effect.crop;
                } catch (Exception e) {
                    e.printStackTrace();
                    resetEffectState();
                }
            }
        });
    }

    public void setEffectScale(float scale) {
        runOnGlThread(() -> effectScale = scale);
    }

    /**
     * Closes the last segment. Its end becomes the current decoder position when playback is at or
     * past its start, and the decoder duration otherwise; for example, position 500 with start 800
     * sets the end to the duration. Runs on the caller's thread.
     */
    public void updateSegmentEnd() {
        if (segments != null && segments.size() > 0) {
            if (decoder != null) {
                if (decoder.getPosition() >= segments.get(segments.size() - 1).start) {
                    segments.get(segments.size() - 1).end = decoder.getPosition();
                } else {
                    segments.get(segments.size() - 1).end = decoder.getDuration();
                }
            }
        }
    }

    /**
     * Always releases the old fisheye filter; a null array leaves the stage off, otherwise a new
     * fisheye filter is created for the given values.
     */
    public void setFisheyeParams(float[] values) {
        runOnGlThread(() -> {
            releaseFisheye();
            if (values == null) {
                return;
            }
            fisheyeFilter = PrequelFilterFactory.create(PrequelFilter.EffectType.FISHEYE);
            fisheyeParams = values;
        });
    }

    public Frame getCurrentFrame() {
        return currentFrame;
    }

    /**
     * useProgram is applied only when the shader filter is first created; later calls just replace
     * the params, and null params turn the stage off.
     */
    public void setSmoothMask(float[] values, boolean useProgram) {
        runOnGlThread(() -> {
            if (shaderFilter == null) {
                shaderFilter = new ShaderFilter();
                shaderFilter.setUseProgram(useProgram);
            }
            shaderParams = values;
        });
    }

    /**
     * Advances the ring and records the target in currentTarget; for example, with renderIndex 5
     * it returns target 1 and moves on to 6.
     */
    public RenderTarget nextRenderTarget() {
        return currentTarget = renderTargets[renderIndex++ % renderTargets.length];
    }

    /**
     * Sets params on the shared fairyland filter and enables the main fairyland stage; a null
     * array is ignored.
     */
    public void setTemplateFilter(float[] rects) {
        runOnGlThread(() -> {
            if (rects == null) {
                return;
            }
            if (fairylandFilter == null) {
                fairylandFilter = new PrequelFairylandFilter();
            }
            fairylandFilter.setParams(rects);
            fairylandEnabled = true;
        });
    }

    /**
     * Start of the most recently undone segment, or -1 when the undo stack is empty.
     */
    public long getLastShootStart() {
        if (undoSegments != null && undoSegments.size() > 0) {
            return undoSegments.get(undoSegments.size() - 1).start;
        }
        return -1L;
    }

    /**
     * Destroys the current GL filter before building the new one, so a failed or null creation
     * leaves no GL filter. On success the new filter is initialised and sized to the view before
     * being installed.
     */
    public void setLookupTable(String lutResourcePath) {
        runOnGlThread(() -> {
            if (drawViewport == null) {
                return;
            }
            releaseVideoEffect();
            GlFilter glFilter = null;
            try {
                glFilter = FilterFactory.createNamedFilter(lutResourcePath);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (glFilter == null) {
                return;
            }
            glFilter.ensureInitialized();
            glFilter.onSizeChanged(Math.round(viewWidth), Math.round(viewHeight));
            this.glFilter = glFilter;
        });
    }

    public String getLastShootPath() {
        if (undoSegments != null && undoSegments.size() > 0) {
            return undoSegments.get(undoSegments.size() - 1).path;
        }
        return "";
    }

    /**
     * Replaces the current frame with a set of still frames. Its matrix is reset to identity, and
     * each image is loaded at the drawViewport size into one texture slot per entry. An
     * OutOfMemoryError is logged and stops loading; listeners are notified only when every image
     * has loaded.
     */
    public void setFrameWithTexture(Frame frame) {
        runOnGlThread(() -> {
            try {
                releaseFrameTextures();
                if (textureCache == null) {
                    textureCache = new BitmapTextureCache();
                    textureCache.trimCache();
                }
                Matrix.setIdentityM(frame.matrix, 0);
                currentFrame = frame;
                frameTextures = new int[frame.frameList.size()];
                for (int i = 0; i < frameTextures.length; i++) {
                    frameTextures[i] = TextureLoader.loadTextureIdOptimized(frame.getFrameFile(frame.frameList.get(i)).getPath(), drawViewport.width, drawViewport.height, false);
                }
                if (listener != null) {
                    listener.onFrameChanged(frame);
                }
            } catch (OutOfMemoryError e) {
                Log.e("BaseDrawer", "loadBlendImages: OOM");
            }
        });
    }

    public String getLastSegmentPath() {
        if (segments != null && segments.size() > 0) {
            return segments.get(segments.size() - 1).path;
        }
        return "";
    }

    /**
     * Creates the kira filter if needed, as setKiraAnimated does, and sets its tint, but does not
     * enable the kira stage.
     */
    public void setMaskOverlay(float[] params, boolean bypassTone) {
        runOnGlThread(() -> {
            if (drawViewport == null) {
                return;
            }
            if (kiraFilter == null) {
                try {
                    kiraFilter = new KiraEffectFilter();
                    kiraFilter.createChain();
                    kiraFilter.updateSize(viewWidth, viewHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseMaskFilter();
                    return;
                }
            }
            kiraFilter.setTint(params, bypassTone);
        });
    }

    public long getLastSegmentEnd() {
        if (segments != null && segments.size() > 0) {
            return segments.get(segments.size() - 1).end;
        }
        return 0L;
    }

    /**
     * Sets the kira filter's opacity; ignored until a kira filter exists.
     */
    public void setBlurAmount(float progress) {
        runOnGlThread(() -> {
            if (kiraFilter == null) {
                return;
            }
            kiraFilter.setOpacity(progress);
        });
    }

    /**
     * Builds a segment filter from an asset. A length of -1 makes it apply on every frame; any
     * other length makes it time-based. A nonzero strength becomes both the filter's progress and
     * the shared blendStrength. Without a decoder, nothing is stored.
     */
    public void addSegment(String assetPath, String path, String name, int position, long length, float strength) {
        runOnGlThread(() -> {
            if (assetPath != null && drawViewport != null) {
                BaseFilter filter = FilterFactory.createFilter(assetPath);
                if (filter == null) {
                    return;
                }
                filter.setOutputSize(Math.round(viewWidth), Math.round(viewHeight));
                if (length == -1L) {
                    filter.setTimeBased(false);
                } else {
                    filter.setTimeBased(true);
                }
                filter.init();
                if (strength != 0.0F) {
                    blendStrength = strength;
                    filter.setProgress(strength);
                }
                if (segments == null) {
                    segments = new ArrayList<>();
                }
                if (decoder == null) {
                    return;
                }
                segments.add(new FilterEntry(filter, name, path, position, length, decoder.getDuration()));
            }
        });
    }

    public int getSegmentCount() {
        return segments == null ? 0 : segments.size();
    }

    /**
     * Sets the kira filter mode; ignored until a kira filter exists.
     */
    public void setFrameFilterMode(int mode) {
        runOnGlThread(() -> {
            if (kiraFilter == null) {
                return;
            }
            kiraFilter.setMode(mode);
        });
    }

    /**
     * Produces one blurred bitmap per level from src, using a temporary blur pass and target;
     * every level is read back while the same target stays bound. An empty level list or a
     * recycled source returns without any callback, and a failed upload reports null. Temporary GL
     * objects are freed before onFinish is called.
     */
    public void generateFilteredBitmaps(Bitmap src, List<Float> blurLevels, BitmapsListener listener) {
        runOnGlThread(() -> {
            if (blurLevels != null && blurLevels.size() != 0 && src != null && !src.isRecycled()) {
                int texture = GlCoords.loadTexture(src);
                if (texture == -1) {
                    if (listener != null) {
                        listener.onFinish(null);
                    }
                    return;
                }
                BlurPassFilter filter = new BlurPassFilter();
                RenderTarget target = new RenderTarget();
                List<Bitmap> result = new ArrayList<>(blurLevels.size());
                int width = src.getWidth();
                int height = src.getHeight();
                target.bind(width, height);
                for (Float level : blurLevels) {
                    filter.setBlurLevel(level);
                    int blurred = filter.draw(texture, width, height);
                    GLES20.glViewport(0, 0, width, height);
                    renderer.render(null, null, blurred, -1, 0.0F, true);
                    result.add(GlCoords.readPixels(width, height, false));
                }
                target.unbind();
                target.release();
                GlCoords.deleteTexture(texture);
                filter.release();
                if (listener != null) {
                    listener.onFinish(result);
                }
            }
        });
    }

    public List<FilterEntry> getSegments() {
        return segments;
    }

    public void reservedHook(float progress) {
    }

    /**
     * Releases every undone filter and empties the stack, after which redoSegment has nothing to
     * restore.
     */
    public void clearUndoSegments() {
        if (undoSegments != null && undoSegments.size() > 0) {
            for (FilterEntry entry : undoSegments) {
                entry.filter.release();
            }
            undoSegments.clear();
        }
    }

    /**
     * Needs a current EGL context on the calling thread, since EglCore is built from it. A second
     * call releases the previous set first. Builds the four-target ring, the OES input texture,
     * the copy and render filters, and a new blend cache whose mode-0 filter becomes overlayBlend,
     * then clears released.
     */
    protected void initGlResources() {
        if (!released) {
            release();
        }
        renderTargets = new RenderTarget[4];
        for (int i = 0; i < renderTargets.length; i++) {
            renderTargets[i] = new RenderTarget();
        }
        inputTexture = GlCoords.createOesTexture();
        textureCopy = new TextureCopyFilter();
        renderer = new Renderer();
        overlayBlend = (textureCache = new BitmapTextureCache()).getTexture(0);
        textureDrawFilter = new TextureDrawFilter();
        eglCore = new EglCore(EGL14.eglGetCurrentContext());
        snapshotTarget = new RenderTarget();
        Matrix.setIdentityM(particleMatrix, 0);
        requestCounter = new AtomicInteger();
        released = false;
    }

    /**
     * The pipeline is built once from the vertex path; later calls only replace the two textures,
     * releasing the old ones first.
     */
    public void setColorLutPaths(String vertex, String fragment, String color) {
        runOnGlThread(() -> {
            if (lutPipeline == null) {
                lutPipeline = new LutPipeline(vertex);
            }
            if (lutPipelineTextureA != -1) {
                TextureLoader.releaseTexture(lutPipelineTextureA);
            }
            if (lutPipelineTextureB != -1) {
                TextureLoader.releaseTexture(lutPipelineTextureB);
            }
            lutPipelineTextureA = TextureLoader.loadTextureId(fragment);
            lutPipelineTextureB = TextureLoader.loadTextureId(color);
        });
    }

    /**
     * Writes into the array given to setFilterParams, held by reference, only when the multi-star
     * filter and array exist.
     */
    public void setFilterAt(float val, int index) {
        runOnGlThread(() -> {
            if (discoMulti != null && discoParams != null) {
                discoParams[index] = val;
            }
        });
    }

    /**
     * Takes effect only after setParticlePaths has created the multi-star filter; it then enables
     * the stage with these params.
     */
    public void setFilterParams(float[] params) {
        runOnGlThread(() -> {
            if (discoMulti == null) {
                return;
            }
            discoEnabled = true;
            discoParams = params;
        });
    }

    public void setParticlePaths(List<String> imagePaths) {
        runOnGlThread(() -> {
            if (discoMulti == null) {
                discoMulti = new DiscoMultiStarFilter();
            }
            discoMulti.setStarTextures(imagePaths);
        });
    }

    public void setToneColor(int mode, int color) {
        runOnGlThread(() -> {
            if (filterChain != null) {
                filterChain.setToneColor(mode, color);
            }
        });
    }

    public void setSharpen(boolean sharpen) {
        runOnGlThread(() -> {
            if (filterChain != null) {
                filterChain.setSharpen(sharpen);
            }
        });
    }

    public void setFlipMode(boolean mirrorFlag) {
        runOnGlThread(() -> this.mirrorFlag = mirrorFlag);
    }

    /**
     * Detaches the list before deleting its textures, so applyEffects sees null rather than
     * deleted ids.
     */
    protected void clearBlendImages() {
        List<BlendImage> tmp = blendImages;
        blendImages = null;
        releaseBlendImages(tmp);
    }

    /**
     * Reuses the current prequel filter when its type matches and otherwise swaps in a new one;
     * null values turn the stage off while keeping the filter.
     */
    public void setBezierMask(PrequelFilter.EffectType type, float[] values) {
        runOnGlThread(() -> {
            if (effectTarget == null) {
                effectTarget = new RenderTarget();
            }
            if (prequelFilter == null || prequelFilter.getType() != type) {
                releaseBezierMask();
                prequelFilter = PrequelFilterFactory.create(type);
            }
            prequelParams = values;
        });
    }

    /**
     * Deletes each loaded texture and empties the given list in place.
     */
    protected void releaseBlendImages(List<BlendImage> old) {
        if (old == null) {
            return;
        }
        for (BlendImage image : old) {
            if (image.textureId != -1) {
                GlCoords.deleteTexture(image.textureId);
            }
        }
        old.clear();
    }

    /**
     * Writes maskOpacity directly on the caller's thread, not through runOnGlThread.
     */
    public void setPreviewScale(float progress) {
        maskOpacity = progress;
    }

    /**
     * onReleased comes from releaseFrameTexturesAsync, and onFrameChanged from setFrameVideo and
     * setFrameWithTexture, all from inside tasks posted through runOnGlThread.
     */
    public interface DrawerListener {
        void onReleased();

        void onFrameChanged(Frame frame);
    }
}
