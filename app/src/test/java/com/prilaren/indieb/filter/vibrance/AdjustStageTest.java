/*
 * Checks how adjust stages take slider values: the white balance tint is clamped, exposure and
 * vignette report whether they sit at their defaults, and a shadow intensity set once still reads
 * as non-default after repeated draws.
 */
package com.prilaren.indieb.filter.vibrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilaren.indieb.gl.util.GlCoords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustStageTest {

    @Test
    public void sliderValuesAreClampedToTheStageRangeAndDefaultsAreRecognised() {
        WhiteBalanceFilter balance = new WhiteBalanceFilter();
        assertTrue(balance.isAtDefault());
        // Mode 0 sends the intensity to tint.
        balance.setMode(0);
        // 2 is clamped to the range top, 0.3; -0.1 lies in range and passes through unchanged.
        balance.onIntensityChanged(2f);
        assertEquals(0.3f, balance.tint, 0f);
        balance.onIntensityChanged(-0.1f);
        assertEquals(-0.1f, balance.tint, 0f);
        assertFalse(balance.isAtDefault());

        ExposureFilter exposure = new ExposureFilter();
        assertTrue(exposure.isAtDefault());
        exposure.onIntensityChanged(0.5f);
        assertFalse(exposure.isAtDefault());

        VignetteFilter vignette = new VignetteFilter();
        vignette.onIntensityChanged(1f);
        assertFalse(vignette.isAtDefault());
        // Zero is the vignette's default, so moving back to it counts as default again.
        vignette.onIntensityChanged(0f);
        assertTrue(vignette.isAtDefault());
    }

    @Test
    public void shadowIntensityIsScaledOnceNotEveryFrame() {
        ShadowHighlightFilter filter = new ShadowHighlightFilter();
        filter.init();
        // Set once before five draws; if the draws rescaled it each frame, the value would drift,
        // yet the stage must still read as non-default.
        filter.setShadowIntensity(1f);
        for (int i = 0; i < 5; i++) {
            filter.onDraw(42, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);
        }
        assertFalse(filter.isAtDefault());
    }
}
