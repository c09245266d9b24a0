/*
 * Tests downloads through DownloadManager and EffectResourceManager against the resource server.
 * fetch turns the download callback into a blocking queue and keeps only the first non-progress
 * state with its total. Tests cover a video frame whose zip is unpacked before its success is
 * reported, a view effect whose unnamed blend image is skipped, a missing file that fails, and a
 * file deleted after success that is fetched again.
 */
package com.prilaren.indieb.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.bean.filter.BlendImage;
import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.cache.EffectResourceManager;

import core.net.server.FileUrlResolver;
import core.net.server.ResourceServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ResourceServer.start();
    }

    /** Downloads one file and returns its final state and total. */
    private static long[] fetch(String path, File target) throws Exception {
        LinkedBlockingQueue<long[]> done = new LinkedBlockingQueue<>();
        // The URL is built the same way as in getStatus below, because the manager tracks state by
        // that URL.
        DownloadManager.getInstance().download(path, FileUrlResolver.getInstance().getFileUrl(true, path), target,
                (key, now, total, state) -> {
                    // ING reports only carry progress and are dropped; the final state is packed
                    // as its ordinal plus the total.
                    if (state != DownloadState.ING) done.add(new long[]{state.ordinal(), total});
                });
        // Returns null if no final state arrives within 10 s.
        return done.poll(10, TimeUnit.SECONDS);
    }

    /** A video frame's zip is unpacked before its SUCCESS is told, then the frame checks as SUCCESS. */
    @Test
    public void aVideoFrameDownloadsAndUnpacks() throws Exception {
        Frame frame = new Frame();
        frame.frameVideo = "film.zip";
        frame.textureVideo = "film_tex.mp4";
        LinkedBlockingQueue<String> done = new LinkedBlockingQueue<>();
        EffectResourceManager.getInstance().downloadFrame(frame, (key, now, total, state) -> {
            // For the zip, isVideoFrame is read at the moment SUCCESS is reported, so "true" shows
            // the unpacking finished before the callback; the other file's key always records
            // true.
            if (state != DownloadState.ING) done.add(state + " " + (key.endsWith(".zip") ? frame.isVideoFrame() : true));
        });
        // Two files, the zip and the texture video, each report one SUCCESS.
        assertEquals("SUCCESS true", done.poll(10, TimeUnit.SECONDS));
        assertEquals("SUCCESS true", done.poll(10, TimeUnit.SECONDS));
        assertTrue(frame.getFrameFile("film/01.jpg").isFile());
        // Once both files are present, checkFrame reports the frame as SUCCESS.
        assertEquals(DownloadState.SUCCESS, EffectResourceManager.getInstance().checkFrame(frame));
    }

    /** A view effect's blend image without a name is skipped, and its other images are still asked for. */
    @Test
    public void aViewEffectSkipsABlendImageWithoutAName() throws Exception {
        BlendImage named = new BlendImage();
        named.imageName = "view_blend.png";
        ViewEffect effect = new ViewEffect();
        // The first blend image has no name and must not stop the named one after it from being
        // fetched.
        effect.blendImages = Arrays.asList(new BlendImage(), named);
        LinkedBlockingQueue<String> done = new LinkedBlockingQueue<>();
        EffectResourceManager.getInstance().downloadViewEffect(effect, (key, now, total, state) -> {
            if (state != DownloadState.ING) done.add(key);
        });
        // The first final report is for the named image, so the unnamed one produced none before
        // it.
        assertEquals("view_blend.png", done.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        String missing = "covers/none.mp4";
        long[] fail = fetch(missing, new File(MyApplication.appContext.getFilesDir(), "none.mp4"));
        assertEquals(DownloadState.FAIL.ordinal(), fail[0]);
        // A failed download reports a total of -1.
        assertEquals(-1, fail[1]);
        assertEquals(DownloadState.FAIL, DownloadManager.getInstance().getStatus(FileUrlResolver.getInstance().getFileUrl(true, missing)));
    }

    /** A file deleted after its download (a failed decryption) is not left as SUCCESS: it is fetched again. */
    @Test
    public void aDeletedFileIsFetchedAgain() throws Exception {
        File target = new File(MyApplication.appContext.getFilesDir(), "pkg_retro.mp4");
        String url = FileUrlResolver.getInstance().getFileUrl(true, "covers/pkg_retro.mp4");
        assertEquals(DownloadState.SUCCESS.ordinal(), fetch("covers/pkg_retro.mp4", target)[0]);
        assertEquals(DownloadState.SUCCESS, DownloadManager.getInstance().getStatus(url));
        assertTrue(target.delete());
        // getStatus checks that the file is present, not only the recorded state: after deletion
        // it answers FAIL.
        assertEquals(DownloadState.FAIL, DownloadManager.getInstance().getStatus(url));
        // The second fetch of the same URL downloads again and recreates the file.
        assertEquals(DownloadState.SUCCESS.ordinal(), fetch("covers/pkg_retro.mp4", target)[0]);
        assertTrue(target.isFile());
    }
}
