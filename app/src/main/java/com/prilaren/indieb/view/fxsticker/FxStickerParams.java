package com.prilaren.indieb.view.fxsticker;

import java.util.List;

/**
 * What FxStickerView plays: the frame images, their timing and where the sticker sits. Margins
 * are fractions of the view, and a value of 0 or less leaves that side unset.
 */
public class FxStickerParams {
    public int id;
    public List<String> frames;
    public int startIndex;
    /** Seconds for one pass over frames. */
    public float duration;
    public boolean fullFrame;
    public float frameRatio;
    public float widthScale;
    public float stickerRatio;
    public float marginLeft;
    public float marginTop;
    public float marginRight;
    public float marginBottom;
    public float alpha;
}
