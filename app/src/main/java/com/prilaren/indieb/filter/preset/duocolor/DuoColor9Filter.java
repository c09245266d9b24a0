/*
 * Sets up a preset shader that takes nine paired light and dark colors as two vec3 uniform arrays.
 * The constructor loads the fragment source, parses one hex string per slot into two 27-float
 * arrays, and passes both to setVec3Array with a count of nine.
 */
package com.prilaren.indieb.filter.preset.duocolor;

import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;
import com.prilaren.indieb.util.ColorParser;

public class DuoColor9Filter extends TimedResolutionFilter {
    public DuoColor9Filter() {
        super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/kGPUImageDuoColor9FragmentShaderString"));
        // 27 floats hold nine RGB triples. Each parseColorInto call moves its offset on by three,
        // from 0 up to 24.
        float[] lightColors = new float[27];
        float[] darkColors = new float[27];

        ColorParser.parseColorInto(lightColors, 0, "#ea4141");
        // Every dark slot gets the same value, so only the light color differs between the nine
        // pairs. Light slots at offsets 3 and 15 also share a value.
        ColorParser.parseColorInto(darkColors, 0, "#181419");

        ColorParser.parseColorInto(lightColors, 3, "#ea41b0");
        ColorParser.parseColorInto(darkColors, 3, "#181419");

        ColorParser.parseColorInto(lightColors, 6, "#41cbea");
        ColorParser.parseColorInto(darkColors, 6, "#181419");

        ColorParser.parseColorInto(lightColors, 9, "#41eaad");
        ColorParser.parseColorInto(darkColors, 9, "#181419");

        ColorParser.parseColorInto(lightColors, 12, "#e6ea41");
        ColorParser.parseColorInto(darkColors, 12, "#181419");

        ColorParser.parseColorInto(lightColors, 15, "#ea41b0");
        ColorParser.parseColorInto(darkColors, 15, "#181419");

        ColorParser.parseColorInto(lightColors, 18, "#c841ea");
        ColorParser.parseColorInto(darkColors, 18, "#181419");

        ColorParser.parseColorInto(lightColors, 21, "#41ea70");
        ColorParser.parseColorInto(darkColors, 21, "#181419");

        ColorParser.parseColorInto(lightColors, 24, "#eaa641");
        ColorParser.parseColorInto(darkColors, 24, "#181419");

        setVec3Array("lightColors", 9, lightColors);
        setVec3Array("darkColors", 9, darkColors);
    }
}
