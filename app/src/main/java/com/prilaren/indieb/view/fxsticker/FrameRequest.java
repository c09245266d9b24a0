/*
 * Carries one sticker's request for the frames around frameIndex in its frame list, with the size
 * to decode them at.
 */
package com.prilaren.indieb.view.fxsticker;

import java.util.List;

public class FrameRequest {

    public int stickerId;
    public List<String> frames;
    public int frameIndex;
    public int width;
    public int height;
    public boolean visible = true;

    public FrameRequest(int id,List<String> frames,int index){
        this.stickerId = id;
        this.frames = frames;
        this.frameIndex = index;
    }

    public FrameRequest(){

    }

    /**
     * Copies everything except width and height, so a merged pending request keeps its original
     * decode size.
     */
    public void copyFrom(FrameRequest request){
        this.stickerId = request.stickerId;
        this.frames = request.frames;
        this.frameIndex = request.frameIndex;
        this.visible = request.visible;
    }
}
