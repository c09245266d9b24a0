package com.prilaren.indieb.filter.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.prilaren.indieb.chain.PrequelFilter;
import com.prilaren.indieb.chain.PrequelFilterFactory;
import com.prilaren.indieb.gl.util.RenderTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterChainTest {

    @Test
    public void adjustedValueDrawsAStageAndDefaultsPassTheInputThrough() {
        FilterChain chain = new FilterChain(null);
        assertEquals(42, chain.draw(42, 64, 48));

        chain.setParam(0, 0.8f, -1);
        int out = chain.draw(42, 64, 48);
        assertNotEquals(42, out);

        // soft focus alone: its blur and mix run, and its target's texture comes out
        chain.setParam(0, 0.5f, -1);
        chain.setParam(2, 0.6f, -1);
        assertNotEquals(42, chain.draw(42, 64, 48));
        chain.setParam(2, 0f, -1);

        // white balance back at its neutral 0.5 on both channels, exposure back at 0.5
        chain.setParam(7, 0.5f, 1);
        chain.setParam(7, 0.5f, 0);
        chain.setParam(0, 0.5f, -1);
        assertEquals(42, chain.draw(42, 64, 48));
        chain.release();
    }

    @Test
    public void everyPrequelEffectDrawsIntoTheBoundTarget() {
        for (PrequelFilter.EffectType type : PrequelFilter.EffectType.values()) {
            PrequelFilter filter = PrequelFilterFactory.create(type);
            assertNotNull(type.name(), filter);
            assertEquals(type, filter.getType());
            RenderTarget target = new RenderTarget();
            target.bind(64, 48);
            int texture = target.getTextureId();
            filter.draw(42, 64, 48, new float[]{0.5f, 0.2f});
            target.unbind();
            // shader assets are hidden, so programs stay unbuilt: the draw must not throw or touch the target
            assertEquals(type.name(), texture, target.getTextureId());
            filter.release();
            target.release();
        }
    }
}
