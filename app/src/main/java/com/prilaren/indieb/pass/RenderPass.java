/*
 * Declares a pass that maps an input texture id, image size and texel size to an int result, and
 * can release its resources.
 */
package com.prilaren.indieb.pass;

public abstract class RenderPass {

    public abstract int process(int inTextureId, int imageWidth, int imageHeight, float texelSize);

    public abstract void release();
}
