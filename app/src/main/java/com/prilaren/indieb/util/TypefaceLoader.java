/*
 * Loads a Typeface from a font file path, returning Typeface.DEFAULT for a null path or when
 * createFromFile throws.
 */
package com.prilaren.indieb.util;

import android.graphics.Typeface;

public class TypefaceLoader {

    /**
     * 加载字体
     *
     * @param fontFile 字体路径, 传null返回默认字体
     * @return 返回的不会是null
     */
    public static Typeface loadTypeface(String fontFile) {
        if (fontFile == null) {
            return Typeface.DEFAULT;
        }

        try {
            return Typeface.createFromFile(fontFile);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }
}
