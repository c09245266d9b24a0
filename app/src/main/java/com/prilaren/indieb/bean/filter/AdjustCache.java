/*
 * Stores slider progress values for filters and effects as plain ints. The two factories seed the
 * starting values, and instanceCopy produces an independent snapshot.
 */
package com.prilaren.indieb.bean.filter;

public class AdjustCache {

    public int filterProgress;//滤镜调整值
    public int textureOpacityProgress;
    public int effectLutProgress;

    /**
     * These fields start at -1 and the five others start at 0 unless a factory sets them, so code
     * that reads a value has to allow for -1.
     */
    public int sizeProgress = -1;
    public int starQuantityProgress = -1;
    public int hazyProgress;

    public int hueProgress = -1;
    public int densityProgress = -1;
    public int intensityProgress = -1;
    public int scaleProgress = -1;
    public int angleProgress = -1;
    public int blurProgress = -1;
    public int saturationProgress = -1;
    public int starTypeProgress = -1;
    public int hue2Progress = -1;
    public int starFairylandProgress = -1;

    public int shaderProgress;//调整shader的数值

    /**
     * Effect preset: texture opacity 100, effect LUT 80, hazy 100 and shader 50. Filter progress
     * stays 0 and the -1 fields stay -1.
     */
    public static AdjustCache getEffectAdjustCache(){
        AdjustCache cache = new AdjustCache();
        cache.textureOpacityProgress = 100;
        cache.effectLutProgress = 80;
        cache.hazyProgress = 100;
        cache.shaderProgress = 50;
        return cache;
    }

    /**
     * Filter preset: filter progress 80. Every other field keeps its field default.
     */
    public static AdjustCache getFilterAdjustCache(){
        AdjustCache cache = new AdjustCache();
        cache.filterProgress = 80;
        return cache;
    }

    /**
     * Copies all 17 fields one by one, so edits to the copy never touch the original. Any new
     * field has to be added here too, or copies will silently reset it to its default.
     */
    public AdjustCache instanceCopy(){
        AdjustCache adjustCache = new AdjustCache();
        adjustCache.filterProgress = this.filterProgress;
        adjustCache.textureOpacityProgress = this.textureOpacityProgress;
        adjustCache.effectLutProgress = this.effectLutProgress;
        adjustCache.sizeProgress = this.sizeProgress;
        adjustCache.starQuantityProgress = this.starQuantityProgress;
        adjustCache.hazyProgress = this.hazyProgress;
        adjustCache.hueProgress = this.hueProgress;
        adjustCache.densityProgress = this.densityProgress;
        adjustCache.intensityProgress = this.intensityProgress;
        adjustCache.scaleProgress = this.scaleProgress;
        adjustCache.angleProgress = this.angleProgress;
        adjustCache.blurProgress = this.blurProgress;
        adjustCache.saturationProgress = this.saturationProgress;
        adjustCache.starTypeProgress = this.starTypeProgress;
        adjustCache.hue2Progress = this.hue2Progress;
        adjustCache.starFairylandProgress = this.starFairylandProgress;
        adjustCache.shaderProgress = this.shaderProgress;
        return adjustCache;
    }
}
