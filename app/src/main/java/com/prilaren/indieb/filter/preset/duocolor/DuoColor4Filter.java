/*
 * Configures a preset shader with four paired light and dark colors. The constructor loads the
 * fragment source, fills two 12-float arrays from hex strings, and passes each one to setVec3Array
 * with a count of four.
 */
package com.prilaren.indieb.filter.preset.duocolor;

import com.prilaren.indieb.filter.preset.TimedResolutionFilter;
import com.prilaren.indieb.filter.preset.shader.ShaderAssets;
import com.prilaren.indieb.util.ColorParser;

public class DuoColor4Filter extends TimedResolutionFilter {

    public DuoColor4Filter() {
        super(ShaderAssets.loadShaderSource("HGYShaderToy/sixth/kGPUImageDuoColor4FragmentShaderString"));

        // Twelve floats hold four RGB triples, three floats per color times the count of four
        // given to setVec3Array. The offsets 0, 3, 6 and 9 give each color its own slot.
        float[] lightColors = new float[12];
        float[] darkColors = new float[12];

        ColorParser.parseColorInto(lightColors, 0, "#f20d28");
        ColorParser.parseColorInto(darkColors, 0, "#1b1b26");

        ColorParser.parseColorInto(lightColors, 3, "#dff20d");
        ColorParser.parseColorInto(darkColors, 3, "#0b0b47");

        ColorParser.parseColorInto(lightColors, 6, "#30dfea");
        ColorParser.parseColorInto(darkColors, 6, "#151522");

        ColorParser.parseColorInto(lightColors, 9, "#ea43d9");
        ColorParser.parseColorInto(darkColors, 9, "#291f2b");

        setVec3Array("lightColors", 4, lightColors);
        setVec3Array("darkColors", 4, darkColors);
    }

}
