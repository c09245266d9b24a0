/*
 * Exercises filter drawing by comparing texture ids, not pixels. A factory-built FilterGroup is
 * checked for its pass order and for feeding each pass's output texture into the next pass. Named
 * presets are drawn into a bound RenderTarget, and an empty preset group is drawn to a target.
 * Setup follows a fixed order: sizes and init first, then input, then draw.
 */
package com.prilaren.indieb.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaren.indieb.blend.effects.RadialBlurFilter;
import com.prilaren.indieb.cache.FilterFactory;
import com.prilaren.indieb.filter.core.BlurFilter;
import com.prilaren.indieb.filter.preset.GlFilter;
import com.prilaren.indieb.gl.util.GlCoords;
import com.prilaren.indieb.gl.util.RenderTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class FilterEngineTest {

    /** Records the texture each draw receives. */
    static class Probe extends BaseFilter {
        /**
         * Stays -1 until the first draw.
         */
        int input = -1;

        @Override
        public int onDraw(int textureId, FloatBuffer cube, FloatBuffer uv) {
            // Captures the texture as received, before the base draw replaces it with its own
            // output.
            input = textureId;
            return super.onDraw(textureId, cube, uv);
        }
    }

    @Test
    public void factoryFilterDrawsItsPassesInOrderIntoItsOwnTarget() {
        // The "Blur" name yields a group whose first two passes are checked by type.
        FilterGroup group = (FilterGroup) FilterFactory.createFilter("Blur");
        assertTrue(group.filters.get(0) instanceof BlurFilter);
        assertTrue(group.filters.get(1) instanceof RadialBlurFilter);
        Probe probe = new Probe();
        // Appended after the factory passes, so the probe draws last and receives the radial
        // blur's output.
        group.addFilter(probe);

        group.setOutputSize(64, 48);
        group.setTimeBased(false);
        group.init();
        group.setProgress(2.5f);
        group.setInputSize(64, 48);
        // 42 is only an input id to tell apart from the ids the passes return.
        int out = group.draw(42, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER);

        // the probe, last, got the radial blur's output, and its own output is the result
        assertNotEquals(42, probe.input);
        // Redrawing the radial blur alone on the same input returns the id the probe saw, so each
        // pass keeps returning its own target's texture.
        assertEquals(probe.input, group.filters.get(1).draw(42, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER));
        // The probe's redraw returns the group's result, so the group hands back its last pass's
        // output.
        assertEquals(out, probe.draw(probe.input, GlCoords.VERTEX_BUFFER, GlCoords.TEXTURE_BUFFER));
        // The output differs from the probe's input, so the probe drew into its own target rather
        // than passing its input through.
        assertNotEquals(probe.input, out);
        group.release();
    }

    @Test
    public void namedPresetsDrawIntoTheBoundTarget() {
        for (String name : new String[]{"Psychedeliclondon2filter", "DuoToneFilter", "RGBhueFilter",
                "DuoColor9Filter", "DuoColor4Filter", "Rainbow4Filter", "Vignette3Filter", "RGBShift2Filter",
                "Film3Filter", "Black3Filter", "HyperZoom4Filter"}) {
            // Each preset is initialised, sized and given its input before drawFrame runs between
            // bind and unbind.
            GlFilter filter = FilterFactory.createNamedFilter(name);
            RenderTarget target = new RenderTarget();
            filter.ensureInitialized();
            filter.onSizeChanged(32, 32);
            filter.setInputTexture(0, 42);
            target.bind(32, 32);
            filter.drawFrame();
            target.unbind();
            filter.destroy();
            // The target's id stays -1 unless binding allocated a texture; the name serves as the
            // failure message.
            assertNotEquals(name, -1, target.getTextureId());
        }
        // An unknown name yields null rather than throwing.
        assertNull(FilterFactory.createNamedFilter("NoSuchFilter"));
    }

    @Test
    public void aPresetGroupWithoutMembersDrawsItsInputItself() {
        // Fully qualified, because this package has its own FilterGroup.
        com.prilaren.indieb.filter.preset.FilterGroup group = new com.prilaren.indieb.filter.preset.FilterGroup();
        RenderTarget target = new RenderTarget();
        group.ensureInitialized();
        group.onSizeChanged(32, 32);
        group.setInputTexture(0, 42);
        group.drawFrame();
        // With no members, drawTo still leaves the target holding a texture.
        group.drawTo(target);
        group.destroy();
        assertNotEquals(-1, target.getTextureId());
    }
}
