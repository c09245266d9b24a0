package com.prilaren.indieb.jni;

/**
 * One sound of the mixer: a media file's audio placed at startUs on the timeline, read from
 * offsetUs in the file for durationUs.
 */
public class SoundInfo {
    public int id;
    public String path;
    public long startUs;
    public long offsetUs;
    public float volume;
    public long durationUs;

    public SoundInfo(int id, String path, long startUs, long offsetUs, float volume, float speed,
                     boolean loop, boolean fade, long durationUs) {
        this.id = id;
        this.path = path;
        this.startUs = startUs;
        this.offsetUs = offsetUs;
        this.volume = volume;
        this.durationUs = durationUs;
    }
}
