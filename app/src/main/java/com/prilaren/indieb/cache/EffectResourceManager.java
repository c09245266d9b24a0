/*
 * Checks whether each kind of effect or frame already has its files on local storage, and starts
 * downloads for the files that are missing. Each resource name goes through a pair of helpers: one
 * gives a local File under the image, video or font directory, and the other gives a server URL
 * built by FileUrlResolver from a folder prefix. Because of this, a check method and its download
 * counterpart look at the same paths. Most check methods walk an effect's parts in a fixed order
 * and return, for the first missing file, the DownloadManager status of its URL, or SUCCESS when
 * nothing is missing. Download methods pass files to the shared DownloadManager with the caller's
 * progress listener, and most of them skip files already on disk.
 */
package com.prilaren.indieb.cache;

import android.text.TextUtils;

import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.bean.filter.BlendImage;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.bean.filter.PrequelEffect;
import com.prilaren.indieb.bean.filter.PrismEffect;
import com.prilaren.indieb.bean.filter.StickerEffect;
import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.download.DownloadManager;
import com.prilaren.indieb.download.DownloadState;
import core.net.server.FileUrlResolver;

import java.io.File;
import java.util.List;

public class EffectResourceManager {

    /**
     * Both directories are read from ConfigManager once, when the class is first loaded. Image,
     * LUT and sticker files all share imageDir, while video effect files and the blend images of
     * video and prism effects go to videoDir.
     */
    private static File videoDir = ConfigManager.videoEffectsDir;
    private static File imageDir = ConfigManager.imageEffectsDir;

    /**
     * Cached when the singleton is created and used by most of the download methods.
     */
    private DownloadManager downloadManager = DownloadManager.getInstance();

    private EffectResourceManager() {
        MyApplication.appContext.getFilesDir();
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * guarantees that creation happens once even when threads race.
     */
    private static class InstanceHolder {
        private static final EffectResourceManager INSTANCE = new EffectResourceManager();
    }

    public static EffectResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sticker sources sit directly in imageDir under srcDir, so srcDir "abc" becomes imageDir/abc.
     * Callers pass the name either bare or with ".zip" appended, as downloadStickerEffect does.
     */
    public File getSrcZipFile(String srcDir) {
        return new File(imageDir.getPath() + "/" + srcDir);
    }

    /**
     * Checks every LUT image first, then the sticker source, and returns the status of the first
     * one missing; a null effect gives FAIL. Each LUT BlendImage needs a non-null imageName,
     * because it goes straight into a File path.
     */
    public DownloadState checkStickerEffect(StickerEffect effect) {
        if(effect == null) {
            return DownloadState.FAIL;
        }

        List<BlendImage> lutBlendImages = effect.getLutBlendImages();
        if(lutBlendImages != null && lutBlendImages.size() > 0) {
            for(BlendImage blendImage : lutBlendImages) {
                File file = getLutFile(blendImage.imageName);
                if (!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getLutUrl(blendImage.imageName));
                }
            }
        }

        // The local path tested has no ".zip" suffix, while the URL does. For example, srcDir
        // "abc" checks imageDir/abc but asks for the status of effect_image_v2/abc.zip.
        File file = getSrcZipFile(effect.srcDir);
        if(!file.exists()) {
            return DownloadManager.getInstance().getStatus(getStickerZipUrl(effect.srcDir));
        }

        return DownloadState.SUCCESS;
    }

    /**
     * The ".zip" suffix is added here, so src is the bare name: "abc" resolves to
     * effect_image_v2/abc.zip. Every getFileUrl call in this class passes true as its first
     * argument.
     */
    public String getStickerZipUrl(String src) {
        return FileUrlResolver.getInstance().getFileUrl(true, "effect_image_v2/" + src + ".zip");
    }

    /**
     * Checks blend images, then top, bottom and full-screen decor, then fonts, and returns at the
     * first missing file. The state returned therefore describes only that one file, and later
     * parts are not examined. Entries or decors without an imageName are skipped, and a null
     * viewEffect gives FAIL.
     */
    public DownloadState checkViewEffect(ViewEffect viewEffect) {
        if(viewEffect == null) {
            return DownloadState.FAIL;
        }
        if(viewEffect.blendImages != null) {
            for (BlendImage blendImage : viewEffect.blendImages) {
                if(blendImage.imageName != null) {
                    File file = getImageFile(blendImage.imageName);
                    if (!file.exists()) {
                        return DownloadManager.getInstance().getStatus(getImageUrl(blendImage.imageName));
                    }
                }
            }
        }
        if(viewEffect.topDecor != null) {
            if(viewEffect.topDecor.imageName != null) {
                File file = getImageFile(viewEffect.topDecor.imageName);
                if(!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(viewEffect.topDecor.imageName));
                }
            }
        }
        if(viewEffect.bottomDecor != null) {
            if(viewEffect.bottomDecor.imageName != null) {
                File file = getImageFile(viewEffect.bottomDecor.imageName);
                if(!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(viewEffect.bottomDecor.imageName));
                }
            }
        }
        if(viewEffect.fullScreenDecor != null) {
            if(viewEffect.fullScreenDecor.imageName != null) {
                File file = getImageFile(viewEffect.fullScreenDecor.imageName);
                if(!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(viewEffect.fullScreenDecor.imageName));
                }
            }
        }

        // Each font name must be non-null, because it is passed straight to getFontFile.
        if(viewEffect.fonts != null) {
            for (String font : viewEffect.fonts) {
                File file = getFontFile(font);
                if (!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getFontUrl(font));
                }
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * Covers are addressed only by URL; this class has no local file helper for them.
     */
    public String getCoverUrl(String fileName) {
        return FileUrlResolver.getInstance().getFileUrl(true, "covers/" + fileName);
    }

    /**
     * Requests every named stellar blend image without testing whether its file exists or what its
     * status is. It returns SUCCESS as soon as stellarEffect is non-null, whatever the downloads
     * then do. Every request uses the same key argument.
     */
    public DownloadState downloadStellarImages(Effect filter, DownloadManager.ProgressListener listener) {
        if(filter == null || filter.stellarEffect == null) {
            return DownloadState.FAIL;
        }

        if(filter.stellarEffect.blendImages != null) {
            for (BlendImage blendImage : filter.stellarEffect.blendImages) {
                if(blendImage.imageName == null) {
                    continue;
                }

                File imageFile = getImageFile(blendImage.imageName);
                String url = getImageUrl(blendImage.imageName);
                DownloadManager.getInstance().download("", url, imageFile, listener);
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * The effect itself must be non-null. The main video file and then each blend image are
     * requested when missing, all under videoDir and effect_video_v2. A nested ViewEffect is then
     * handed to downloadViewEffect, whose files go to the image and font directories.
     */
    public void downloadVideoEffect(Effect effect, DownloadManager.ProgressListener listener) {
        if(effect.videoEffect == null) return;

        File file = getVideoFile(effect.videoEffect.fileName);
        if(!file.exists()) {
            String url = getVideoUrl(effect.videoEffect.fileName);
            downloadManager.download(effect.videoEffect.fileName, url, file, listener);
        }

        // Blend images here use getVideoFile and getVideoUrl rather than the image helpers, and
        // checkVideoEffect uses the same pair to find them.
        if(effect.videoEffect.blendImages != null) {
            for (BlendImage blendImage : effect.videoEffect.blendImages) {
                File imageFile = getVideoFile(blendImage.imageName);
                if (!imageFile.exists()) {
                    String url = getVideoUrl(blendImage.imageName);
                    downloadManager.download(blendImage.imageName, url, imageFile, listener);
                }
            }
        }
        if(effect.videoEffect.viewEffect == null) return;

        downloadViewEffect(effect.videoEffect.viewEffect, listener);
    }

    /**
     * Fetches either a list of separate frame files or, when frameVideo is set, a frame video plus
     * an optional texture. In the list branch, each missing file is requested with its URL as both
     * key and address, but only once its parent folder exists or could be created.
     */
    public void downloadFrame(Frame mFrame, DownloadManager.ProgressListener listener) {

        if (TextUtils.isEmpty(mFrame.frameVideo)) {
            for (String frameItem : mFrame.frameList) {
                File fitem = mFrame.getFrameFile(frameItem);

                // A frame file with no parent path ends the whole method, so items after it in
                // frameList are not requested either.
                if (TextUtils.isEmpty(fitem.getParent())) {
                    return;
                }

                File parent = new File(fitem.getParent());

                // Short-circuit evaluation runs mkdirs only when the parent is absent. If mkdirs
                // returns false, that item is skipped and the loop moves on.
                if (!fitem.exists() && (parent.exists() || parent.mkdirs())) {
                    DownloadManager.getInstance().download(mFrame.getFrameUrl(frameItem), mFrame.getFrameUrl(frameItem), mFrame.getFrameFile(frameItem), listener);
                }
            }
        } else {
            // Neither the frame video nor the texture is checked for existence, so both are
            // requested on every call. Their folder is created first, as for separate files.
            File parent = mFrame.getFrameFile(mFrame.frameVideo).getParentFile();
            if (!parent.exists()) parent.mkdirs();
            DownloadManager.getInstance().download(mFrame.getFrameUrl(mFrame.frameVideo), mFrame.getFrameUrl(mFrame.frameVideo), mFrame.getFrameFile(mFrame.frameVideo), listener);

            // The texture is optional: a null or empty textureVideo skips its request.
            if (!TextUtils.isEmpty(mFrame.textureVideo)) {
                DownloadManager.getInstance().download(mFrame.getFrameUrl(mFrame.textureVideo), mFrame.getFrameUrl(mFrame.textureVideo), mFrame.getFrameFile(mFrame.textureVideo), listener);
            }
        }
    }

    /**
     * Does nothing: no download is started and the listener receives nothing.
     */
    public void downloadPlaceholder(Effect effect, DownloadManager.ProgressListener listener)  {
    }

    /**
     * Requests each named blend image only when its file is missing and the manager reports FAIL
     * for its URL, so a URL in any other state is not requested again. A null effect does nothing.
     */
    public void downloadPrequelImages(PrequelEffect prequelEffect, DownloadManager.ProgressListener listener) {
        if(prequelEffect == null) {
            return;
        }
        if(prequelEffect.blendImages != null) {
            for(BlendImage blendImage : prequelEffect.blendImages) {
                if(blendImage.imageName == null) {
                    continue;
                }
                String url = getImageUrl(blendImage.imageName);
                File file = getImageFile(blendImage.imageName);
                if(!file.exists() && downloadManager.getStatus(url) == DownloadState.FAIL) {
                    downloadManager.download(blendImage.imageName, url, file, listener);
                }
            }
        }
    }

    /**
     * Follows the same order as checkPrismEffect: background video, foreground video, then blend
     * images, all under videoDir and effect_video_v2. Each file is requested when missing, with no
     * status check.
     */
    public void downloadPrismEffect(PrismEffect prismEffect, DownloadManager.ProgressListener listener) {
        if(prismEffect == null) {
            return;
        }

        if(prismEffect.bgVideo != null) {
            File file = getVideoFile(prismEffect.bgVideo.videoName);
            String url = getVideoUrl(prismEffect.bgVideo.videoName);
            if(!file.exists()) {
                downloadManager.download(prismEffect.bgVideo.videoName, url, file, listener);
            }
        }

        if(prismEffect.fgVideo != null) {
            File file = getVideoFile(prismEffect.fgVideo.videoName);
            String url = getVideoUrl(prismEffect.fgVideo.videoName);
            if(!file.exists()) {
                downloadManager.download(prismEffect.fgVideo.videoName, url, file, listener);
            }
        }

        List<BlendImage> blendImages = prismEffect.blendImages;
        if(blendImages != null) {
            for(BlendImage blendImage : blendImages) {
                File file = getVideoFile(blendImage.imageName);
                if (!file.exists()) {
                    String url = getVideoUrl(blendImage.imageName);
                    downloadManager.download(blendImage.imageName, url, file, listener);
                }
            }
        }
    }

    /**
     * The guard allows one of starEffect and kiraEffect to be null. Missing files are requested
     * with their URL as key. A kira ViewEffect is then passed on to downloadViewEffect.
     */
    public void downloadStarEffect(Effect effect, DownloadManager.ProgressListener listener) {
        if (effect == null || (effect.starEffect == null && effect.kiraEffect == null)) {
            return;
        }
        File file;
        String name = effect.starEffect != null ? effect.starEffect.starImage : null;
        if (name != null) {
            String url = getImageUrl(name);
            file = getImageFile(name);
            if (!file.exists()) {
                downloadManager.download(url, url, file, listener);
            }
        }

        List<String> starImages = effect.starEffect != null ? effect.starEffect.starImages : null;
        if (starImages != null) {
            for (String starImage : starImages) {
                String url = getImageUrl(starImage);
                file = getImageFile(starImage);
                if (!file.exists()) {
                    downloadManager.download(url, url, file, listener);
                }
            }
        }

        // If starEffect is null, the guard above ensures kiraEffect is non-null, so this choice
        // never dereferences null. When both are present, only starEffect's blend images are
        // fetched.
        List<BlendImage> blendImages = effect.starEffect != null ? effect.starEffect.blendImages : effect.kiraEffect.blendImages;

        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                String url = getImageUrl(blendImage.imageName);
                file = getImageFile(blendImage.imageName);
                if (!file.exists()) {
                    downloadManager.download(url, url, file, listener);
                }
            }
        }

        if (effect.kiraEffect != null && effect.kiraEffect.viewEffect != null) {
            downloadViewEffect(effect.kiraEffect.viewEffect, listener);
        }
    }

    /**
     * Creates imageDir first, then requests any missing LUT images and the sticker source zip.
     */
    public void downloadStickerEffect(StickerEffect effect, DownloadManager.ProgressListener listener) {
        if(effect == null) {
            return;
        }

        File localDir = new File(imageDir.getPath());
        if(!localDir.exists()) {
            localDir.mkdirs();
        }

        List<BlendImage> lutBlendImages = effect.getLutBlendImages();
        if(lutBlendImages != null && lutBlendImages.size() > 0) {
            for(BlendImage blendImage : lutBlendImages) {
                File localFile = getLutFile(blendImage.imageName);
                String url = getLutUrl(blendImage.imageName);
                if (!localFile.exists()) {
                    downloadManager.download(url, url, localFile, listener);
                }
            }
        }

        File localFile = getSrcZipFile(effect.srcDir);
        String url = getStickerZipUrl(effect.srcDir);
        // Existence is tested on imageDir/srcDir, but the download target is reassigned to
        // imageDir/srcDir.zip. For example, srcDir "abc" checks imageDir/abc and saves to
        // imageDir/abc.zip.
        if(!localFile.exists()) {
            localFile = getSrcZipFile(effect.srcDir + ".zip");
            downloadManager.download(url, url, localFile, listener);
        }
    }

    /**
     * Follows the same order and skipping rules as checkViewEffect, but viewEffect must be
     * non-null here. Each missing file is requested only when the manager reports FAIL for its
     * URL, keyed by the file's own name.
     */
    public void downloadViewEffect(ViewEffect viewEffect, DownloadManager.ProgressListener listener) {
        if(viewEffect.blendImages != null) {
            for (BlendImage blendImage : viewEffect.blendImages) {
                if(blendImage.imageName == null) {
                    continue;
                }
                String url = getImageUrl(blendImage.imageName);
                File file = getImageFile(blendImage.imageName);
                if(!file.exists() && downloadManager.getStatus(url) == DownloadState.FAIL) {
                    downloadManager.download(blendImage.imageName, url, file, listener);
                }
            }
        }

        if(viewEffect.topDecor != null) {
            if(viewEffect.topDecor.imageName != null) {
                File file = getImageFile(viewEffect.topDecor.imageName);
                String url = getImageUrl(viewEffect.topDecor.imageName);
                if(!file.exists() && downloadManager.getStatus(url) == DownloadState.FAIL) {
                    downloadManager.download(viewEffect.topDecor.imageName, url, file, listener);
                }
            }
        }

        if(viewEffect.bottomDecor != null) {
            if(viewEffect.bottomDecor.imageName != null) {
                File file = getImageFile(viewEffect.bottomDecor.imageName);
                String url = getImageUrl(viewEffect.bottomDecor.imageName);
                if(!file.exists() && downloadManager.getStatus(url) == DownloadState.FAIL) {
                    downloadManager.download(viewEffect.bottomDecor.imageName, url, file, listener);
                }
            }
        }

        if(viewEffect.fullScreenDecor != null) {
            if(viewEffect.fullScreenDecor.imageName != null) {
                File file = getImageFile(viewEffect.fullScreenDecor.imageName);
                String url = getImageUrl(viewEffect.fullScreenDecor.imageName);
                if(!file.exists() && downloadManager.getStatus(url) == DownloadState.FAIL) {
                    downloadManager.download(viewEffect.fullScreenDecor.imageName, url, file, listener);
                }
            }
        }

        if(viewEffect.fonts != null) {
            for(String font : viewEffect.fonts) {
                File file = getFontFile(font);
                String url = getFontUrl(font);
                if(!file.exists() && downloadManager.getStatus(url) == DownloadState.FAIL) {
                    downloadManager.download(font, url, file, listener);
                }
            }
        }
    }

    /**
     * Fonts live in ConfigManager.fontDir, which is read on every call rather than cached like the
     * image and video directories. They are fetched from effect_font.
     */
    public File getFontFile(String font) {
        File file = new File(ConfigManager.fontDir, font);
        return file;
    }

    public String getFontUrl(String font) {
        return FileUrlResolver.getInstance().getFileUrl(true, "effect_font/" + font);
    }

    /**
     * Image names map to a flat file in imageDir, so equal names from different effects share one
     * file. For example, "x.png" is imageDir/x.png locally and effect_image_v2/x.png remotely.
     */
    public File getImageFile(String image) {
        File file = new File(imageDir, image);
        return file;
    }

    public String getImageUrl(String image) {
        return FileUrlResolver.getInstance().getFileUrl(true, "effect_image_v2/" + image);
    }

    /**
     * Walks the same files as downloadStarEffect but stops at the first missing one and returns
     * its URL status. Once all images exist, the kira ViewEffect's own check decides the result,
     * and only a non-SUCCESS value from it is returned early.
     */
    public DownloadState checkStarEffect(Effect effect) {
        if(effect == null || (effect.starEffect == null && effect.kiraEffect == null)) {
            return DownloadState.FAIL;
        }

        File file;
        String name = effect.starEffect != null ? effect.starEffect.starImage : null;
        if(name != null) {
            file = getImageFile(name);
            if(!file.exists()) {
                return DownloadManager.getInstance().getStatus(getImageUrl(name));
            }
        }

        List<String> starImages = effect.starEffect != null ? effect.starEffect.starImages : null;
        if(starImages != null) {
            for (String starImage : starImages) {
                file = getImageFile(starImage);
                if(!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(starImage));
                }
            }
        }

        List<BlendImage> blendImages  = effect.starEffect != null ? effect.starEffect.blendImages : effect.kiraEffect.blendImages;

        if(blendImages != null) {
            for(BlendImage blendImage : blendImages) {
                file = getImageFile(blendImage.imageName);
                if(!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(blendImage.imageName));
                }
            }
        }

        if (effect.kiraEffect != null && effect.kiraEffect.viewEffect != null) {
            DownloadState state = checkViewEffect(effect.kiraEffect.viewEffect);
            if (state != DownloadState.SUCCESS) {
                return state;
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * Returns the status of the first named stellar image missing on disk. The result is SUCCESS
     * if all are present, and FAIL for a null effect or a null stellar part.
     */
    public DownloadState checkStellarEffect(Effect effect) {
        if(effect == null || effect.stellarEffect == null) {
            return DownloadState.FAIL;
        }

        if(effect.stellarEffect.blendImages != null) {
            for (BlendImage blendImage : effect.stellarEffect.blendImages) {
                if(blendImage.imageName == null) {
                    continue;
                }
                File file = getImageFile(blendImage.imageName);
                if (!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(blendImage.imageName));
                }
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * Video files and the blend images of video and prism effects share videoDir, a flat folder
     * keyed by file name.
     */
    public File getVideoFile(String filename) {
        File file = new File(videoDir, filename);
        return file;
    }

    /**
     * The effect must be non-null. An effect without a video part counts as SUCCESS, whereas most
     * checks here give FAIL for a missing part. Once the main video and blend images are on disk,
     * the ViewEffect's check result is returned directly.
     */
    public DownloadState checkVideoEffect(Effect effect) {
        if(effect.videoEffect == null) {
            return DownloadState.SUCCESS;
        }

        File file = getVideoFile(effect.videoEffect.fileName);
        String url = getVideoUrl(effect.videoEffect.fileName);
        if(!file.exists()) {
            return downloadManager.getStatus(url);
        }

        if(effect.videoEffect.blendImages != null) {
            for (BlendImage blendImage : effect.videoEffect.blendImages) {
                file = getVideoFile(blendImage.imageName);
                url = getVideoUrl(blendImage.imageName);
                if (!file.exists()) {
                    return downloadManager.getStatus(url);
                }
            }
        }

        if(effect.videoEffect.viewEffect != null) {
            return checkViewEffect(effect.videoEffect.viewEffect);
        }

        return DownloadState.SUCCESS;
    }

    public String getVideoUrl(String filename) {
        return FileUrlResolver.getInstance().getFileUrl(true, "effect_video_v2/" + filename);
    }

    /**
     * For a frame list, counts the files already on disk and compares that count with the list
     * length: all present gives SUCCESS and none gives FAIL. For a partial set, the item whose
     * index equals the count is examined. For example, with five items and two present, item index
     * 2 is checked: if it exists (meaning the present files are not the first two), the result is
     * ING, otherwise it is the DownloadManager status of that item's URL.
     */
    public DownloadState checkFrame(Frame mFrame) {
        if (TextUtils.isEmpty(mFrame.frameVideo)) {
            // number of frame files already on disk
            long frameIsReadyCount = 0;
            for (String frameItem : mFrame.frameList) {
                if (mFrame.getFrameFile(frameItem).exists()) frameIsReadyCount++;
            }

            // An empty frameList gives a count of 0, which equals its size of 0, so it reports
            // SUCCESS before the FAIL branch is reached.
            if (frameIsReadyCount == mFrame.frameList.size()) {
                return DownloadState.SUCCESS;
            } else if (frameIsReadyCount == 0) {
                return DownloadState.FAIL;
            } else {

                String fileName = mFrame.frameList.get((int) frameIsReadyCount);
                File file = mFrame.getFrameFile(fileName);
                if (file.exists()) {
                    return DownloadState.ING;
                }
                return DownloadManager.getInstance().getStatus(mFrame.getFrameUrl(fileName));
            }
        } else {
            // For a frame video, the ready marker is the path with ".zip" removed, so "clip.zip"
            // becomes "clip"; list() is non-null only when that path is a directory that can be
            // listed. The directory plus the texture file gives SUCCESS, the directory alone gives
            // the texture URL's status, and otherwise the frame video URL's status is returned.
            File parent = mFrame.getFrameFile(mFrame.frameVideo.replace(".zip", ""));
            if (parent.exists() && parent.list() != null && mFrame.getFrameTextureFile().exists()) {
                return DownloadState.SUCCESS;
            } else if (parent.exists() && parent.list() != null) {
                return DownloadManager.getInstance().getStatus(mFrame.getFrameUrl(mFrame.textureVideo));
            } else {
                return DownloadManager.getInstance().getStatus(mFrame.getFrameUrl(mFrame.frameVideo));
            }
        }
    }

    /**
     * Applies the same rule as checkStellarEffect to the mix part's blend images, with FAIL for a
     * null effect or mix part.
     */
    public DownloadState checkMixEffect(Effect effect) {
        if(effect == null || effect.mixEffect == null) {
            return DownloadState.FAIL;
        }

        if(effect.mixEffect.blendImages != null) {
            for (BlendImage blendImage : effect.mixEffect.blendImages) {
                if(blendImage.imageName == null) {
                    continue;
                }
                File file = getImageFile(blendImage.imageName);
                if (!file.exists()) {
                    return DownloadManager.getInstance().getStatus(getImageUrl(blendImage.imageName));
                }
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * A null effect gives FAIL. Otherwise the result is the status of the first named blend image
     * missing from imageDir, or SUCCESS if none is missing.
     */
    public DownloadState checkPrequelEffect(PrequelEffect prequelEffect) {
        if(prequelEffect == null) {
            return DownloadState.FAIL;
        }

        if(prequelEffect.blendImages != null) {
            for (BlendImage blendImage : prequelEffect.blendImages) {
                if(blendImage.imageName != null) {
                    File file = getImageFile(blendImage.imageName);
                    if (!file.exists()) {
                        return DownloadManager.getInstance().getStatus(getImageUrl(blendImage.imageName));
                    }
                }
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * A null prismEffect counts as SUCCESS because there is nothing to fetch. Otherwise the
     * background video, foreground video and blend images are checked in that order, all under
     * videoDir.
     */
    public DownloadState checkPrismEffect(PrismEffect prismEffect) {
        if(prismEffect == null) {
            return DownloadState.SUCCESS;
        }

        if(prismEffect.bgVideo != null) {
            File file = getVideoFile(prismEffect.bgVideo.videoName);
            String url = getVideoUrl(prismEffect.bgVideo.videoName);
            if(!file.exists()) {
                return downloadManager.getStatus(url);
            }
        }

        if(prismEffect.fgVideo != null) {
            File file = getVideoFile(prismEffect.fgVideo.videoName);
            String url = getVideoUrl(prismEffect.fgVideo.videoName);
            if(!file.exists()) {
                return downloadManager.getStatus(url);
            }
        }

        List<BlendImage> blendImages = prismEffect.blendImages;
        if(blendImages != null) {
            for(BlendImage blendImage : blendImages) {
                File file = getVideoFile(blendImage.imageName);
                String url = getVideoUrl(blendImage.imageName);
                if (!file.exists()) {
                    return downloadManager.getStatus(url);
                }
            }
        }

        return DownloadState.SUCCESS;
    }

    /**
     * LUTs share imageDir and the effect_image_v2 folder with other images, so a LUT and an image
     * with the same name are one file.
     */
    public File getLutFile(String lut) {
        File file = new File(imageDir.getPath(), lut);
        return file;
    }

    public String getLutUrl(String lut) {
        return FileUrlResolver.getInstance().getFileUrl(true, "effect_image_v2/" + lut);
    }

}
