/*
 * Builds and drives a graph of stellar filters inside the session's filterChain. Each frame, the
 * normal texture is mixed half and half with its lookup-table version, then thresholded by
 * luminance. The result feeds three volumetric lights of rising density. Each light layer is
 * masked, partly by inverted earlier lights, and tinted by an HSV colour generator. The layers are
 * combined with lighten blends and added over the normal texture. createChain must run before
 * resize, setParams or render, since all of them dereference the filter fields.
 */
package com.prilaren.indieb.stellar;

import com.prilaren.indieb.filter.gpu.FilterSession;
import com.prilaren.indieb.filter.gpu.FrameInfo;

public class StellarScene extends FilterSession {

    private VolumetricLightFilter lightA;
    private VolumetricLightFilter lightB;
    private VolumetricLightFilter lightC;
    private LumThresholdFilter lumThreshold;
    private HsvColorGenFilter hsvColorA;
    private HsvColorGenFilter hsvColorB;
    private HsvColorGenFilter hsvColorC;
    private LightenBlendFilter lightenA;
    private LightenBlendFilter lightenB;
    private LightenBlendFilter lightenC;
    private ApplyMaskFilter maskA;
    private InvertFilter invertA;
    private ApplyMaskFilter maskB;
    private InvertFilter invertB;
    private ApplyMaskFilter maskC;
    private ApplyMaskFilter maskD;
    private ApplyMaskFilter maskE;

    private AddBlendFilter addBlend;
    private MixBlendFilter mixBlend;
    private LookupFilter lookup;

    /**
     * Frame counter in 0–1, passed on as the session's scaleSum.
     */
    private float time = 0;

    @Override
    public void createChain() {
        super.createChain();

        // Each constructor compiles its shaders and queries GL immediately, so this needs a
        // current GL context on the calling thread.
        lightA = new VolumetricLightFilter();
        lightB = new VolumetricLightFilter();
        lightC = new VolumetricLightFilter();
        lumThreshold = new LumThresholdFilter();

        hsvColorA = new HsvColorGenFilter();
        hsvColorB = new HsvColorGenFilter();
        hsvColorC = new HsvColorGenFilter();

        lightenA = new LightenBlendFilter();
        lightenB = new LightenBlendFilter();
        lightenC = new LightenBlendFilter();

        maskA = new ApplyMaskFilter();
        invertA = new InvertFilter();
        maskB = new ApplyMaskFilter();
        invertB = new InvertFilter();
        maskC = new ApplyMaskFilter();
        maskD = new ApplyMaskFilter();
        maskE = new ApplyMaskFilter();

        addBlend = new AddBlendFilter();
        mixBlend = new MixBlendFilter();
        lookup = new LookupFilter();

        // Must follow construction because setParams writes into the filters. Only indices 0–11 of
        // these 15 values are read. They give light densities 0.18, 0.48 and 0.6, samples 15, 32
        // and 32, a threshold of 0.24, hsvColorA black, and hsvColorB and hsvColorC (0, 0, 1).
        setParams(new float[]{0.6f, 1.0f, 0.3f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f});

        mixBlend.setMixturePercent(0.5f);


        // lookup -> mixBlend input 2
        filterChain.startNewChain(mixBlend);
        filterChain.startNewChain(lookup);
        // The lookup result fills mixBlend slot 1; slot 0 is set to the normal texture on each
        // render call.
        filterChain.appendAt(mixBlend, 1);

        // mixBlend -> lumThreshold (mixBlend)
        filterChain.startChain(mixBlend);
        filterChain.append(lumThreshold);

        // lumThreshold -> lightA
        filterChain.startChain(lumThreshold);
        filterChain.append(lightA);

        // hsv -> mask
        filterChain.startNewChain(hsvColorC);
        filterChain.append(maskA);

        // lightA (lum) -> mask
        filterChain.startChain(lightA);
        // maskA combines the hsvColorC tint with lightA in slot 1, and its result feeds lightenA
        // slot 0.
        filterChain.appendAt(maskA, 1);

        // mask -> lighten
        filterChain.startChain(maskA);
        filterChain.appendAt(lightenA, 0);

        // lightA (lum) -> invert
        filterChain.startChain(lightA);
        filterChain.append(invertA);

        // invert -> mask
        filterChain.appendAt(maskB, 1);

        // lumThreshold -> lightB (lum)
        filterChain.startChain(lumThreshold);
        filterChain.append(lightB);

        // lightB (lum) -> mask
        filterChain.appendAt(maskB, 0);

        // maskB -> mask
        filterChain.startChain(maskB);
        // maskC takes maskB in slot 1 and the hsvColorB tint in slot 0, so its result is lightB
        // with lightA's inverted area masked out, then tinted.
        filterChain.appendAt(maskC, 1);

        // hsv -> mask
        filterChain.startNewChain(hsvColorB);
        filterChain.appendAt(maskC, 0);

        // mask -> lighten
        filterChain.startChain(maskC);
        filterChain.appendAt(lightenA, 1);

        // lightB (lum) -> invert
        filterChain.startChain(lightB);
        filterChain.append(invertB);

        // invert -> mask
        filterChain.appendAt(maskD, 1);

        // lumTreshold -> lightC (lum)
        filterChain.startChain(lumThreshold);
        filterChain.append(lightC);

        // lightC (lum) -> mask
        filterChain.appendAt(maskD, 0);

        // maskD -> mask
        filterChain.startChain(maskD);
        // maskE repeats the pattern for lightC, using invertB's inverse of lightB, and its tinted
        // result reaches lightenB slot 1.
        filterChain.appendAt(maskE, 1);

        // hsv -> mask
        filterChain.startNewChain(hsvColorA);
        filterChain.appendAt(maskE, 0);

        // mask -> lighten
        filterChain.startChain(maskE);
        filterChain.appendAt(lightenB, 1);

        // lightenA -> lightenB
        filterChain.startChain(lightenA);
        filterChain.appendAt(lightenB, 0);

        // lighten -> addBlend
        filterChain.startNewChain(addBlend);
        filterChain.startChain(lightenB);
        // addBlend slot 1 gets the combined light layers; slot 0 is the normal texture, assigned
        // in render.
        filterChain.appendAt(addBlend, 1);

        // addBlend's result is the session's final output.
        filterChain.attachOutput(addBlend);
    }

    @Override
    public int render(int slice, int texture, float scaleSum) {
        return super.render(slice, texture, scaleSum);
    }

    public void resize(int width, int height) {
        // Zero-area sizes are ignored, so the filters keep their previous sizes.
        if (width * height == 0) return;

        FrameInfo frameInfo = new FrameInfo();
        frameInfo.imageWidth = width;
        frameInfo.imageHeight = height;
        frameInfo.viewWidth = width;
        frameInfo.viewHeight = height;

        // Square info sets viewHeight to the width; for example, 1080×1920 gives a 1080×1080 view
        // to the light, mask, tint and lighten filters, while addBlend, mixBlend and lookup get
        // the full view.
        FrameInfo squareFrameInfo = new FrameInfo();
        squareFrameInfo.imageWidth = width;
        squareFrameInfo.imageHeight = height;
        squareFrameInfo.viewWidth = width;
        squareFrameInfo.viewHeight = width;

        lightA.onSizeChanged(squareFrameInfo);
        lightB.onSizeChanged(squareFrameInfo);
        lightC.onSizeChanged(squareFrameInfo);
        lumThreshold.onSizeChanged(squareFrameInfo);
        hsvColorA.onSizeChanged(squareFrameInfo);
        hsvColorB.onSizeChanged(squareFrameInfo);
        hsvColorC.onSizeChanged(squareFrameInfo);
        lightenA.onSizeChanged(squareFrameInfo);
        lightenB.onSizeChanged(squareFrameInfo);
        lightenC.onSizeChanged(squareFrameInfo);
        maskA.onSizeChanged(squareFrameInfo);
        invertA.onSizeChanged(squareFrameInfo);
        maskB.onSizeChanged(squareFrameInfo);
        invertB.onSizeChanged(squareFrameInfo);
        maskC.onSizeChanged(squareFrameInfo);
        maskD.onSizeChanged(squareFrameInfo);
        maskE.onSizeChanged(squareFrameInfo);
        addBlend.onSizeChanged(frameInfo);
        mixBlend.onSizeChanged(frameInfo);
        lookup.onSizeChanged(frameInfo);
    }

    public int render(int screenId, int texture, int normalTex, int lookupTex) {
        // Advances by 0.05 per call and resets to 0 once the next value would pass 1, so it sweeps
        // 0, 0.05, 0.1, … and restarts.
        time = (time + 0.05f) > 1 ? 0 : (time + 0.05f);

        // Fresh external textures are assigned every frame before the chain runs: normalTex feeds
        // the mix, lookup, tint and add inputs, and lookupTex is the lookup table.
        mixBlend.setInputSource(0, normalTex, false);

        lookup.setInputSource(0, normalTex, false);
        lookup.setInputSource(1, lookupTex, false);

        hsvColorC.setInputSource(0, normalTex, false);
        hsvColorB.setInputSource(0, normalTex, false);
        hsvColorA.setInputSource(0, normalTex, false);

        addBlend.setInputSource(0, normalTex, false);
        // Resolves to the three-argument overload, which delegates to FilterSession.render with
        // time as scaleSum.
        return render(screenId, texture, time);
    }

    /**
     * Indices 0-2 set light density, light samples and luminance threshold;
     * 3-5, 6-8 and 9-11 are the colors of hsvColorA, hsvColorB and hsvColorC.
     */
    public void setParams(float[] params) {
        // Index 0 scales the three densities by 0.3, 0.8 and 1.0, so 0.6 gives 0.18, 0.48 and 0.6;
        // index 1 gives samples of 15, 32 and 32 when it is 1.0. The array needs at least 12
        // elements.
        lightA.setDensity(params[0] * 0.3f);
        lightB.setDensity(params[0] * 0.8f);
        lightC.setDensity(params[0] * 1.0f);

        lightA.setSamples(params[1] * 15.0f);
        lightB.setSamples(params[1] * 32.0f);
        lightC.setSamples(params[1] * 32.0f);

        lumThreshold.setThreshold(params[2] * 0.8f);
        hsvColorA.setColor(new float[]{params[3], params[4], params[5]});
        hsvColorB.setColor(new float[]{params[6], params[7], params[8]});
        hsvColorC.setColor(new float[]{params[9], params[10], params[11]});
    }
}
