/*
 * Keeps the app's effect, filter and frame configuration current and parses it into lists for the
 * UI. init opens the version preferences, creates the storage folders and fetches a version
 * manifest, whose callback hands it to downloadNetConfigs. For each JSON file whose server version
 * is higher than the stored one, downloadNetConfigs downloads it into configDir and records the
 * new version only after that download succeeds. Most getters read the downloaded copy where
 * available and fall back to the bundled asset, then attach effects or frames to categories by
 * matching group names. Rating, saving and review flags are static fields set from the same
 * manifest.
 */
package com.prilaren.indieb.cache;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import core.net.server.FileUrlResolver;
import core.net.server.ServerCallback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.bean.VersionConfig;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.c.ServiceFailedDialog;
import com.prilaren.indieb.util.AssetReader;
import com.prilaren.indieb.download.DownloadManager;
import com.prilaren.indieb.download.DownloadState;
import com.prilaren.indieb.net.HttpHelper;
import com.prilaren.indieb.net.error.ErrorInfo;
import com.prilaren.utils.FileUtil;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigManager {

    /**
     * Holder defers building the singleton until getInstance first runs, and Java class
     * initialization guarantees it is created once even with concurrent callers.
     */
    private static class Holder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * These paths are computed when the class loads, so MyApplication.appContext must already be
     * set before anything touches ConfigManager, or getFilesDir is called on null.
     */
    public static File configDir = new File(MyApplication.appContext.getFilesDir(), "config");
    public static File videoShaderEffectsFile = new File(configDir, "video_shader_effects.json");
    public static File imageShaderEffectsFile = new File(configDir, "image_shader_effects.json");
    public static File kiraEffectsFile = new File(configDir, "kira_effects.json");
    public static File videoEffectsFile = new File(configDir, "video_effects.json");
    public static File trendingEffectsFile = new File(configDir, "trending_effects.json");
    public static File imagesEffectsFile = new File(configDir, "images_effects.json");
    public static File prequelEffectsFile = new File(configDir, "prequel_effects.json");
    public static File filtersCategoryFile = new File(configDir, "filters_category.json");
    public static File frameFile = new File(configDir, "frame.json");
    public static File frameCategoryFile = new File(configDir, "frame_category.json");

    public static File coversDir = new File(MyApplication.appContext.getFilesDir(), "covers");
    public static File videoEffectsDir = new File(MyApplication.appContext.getFilesDir(), "effects/video");
    public static File imageEffectsDir = new File(MyApplication.appContext.getFilesDir(), "effects/images_v2");
    public static File fontDir = new File(MyApplication.appContext.getFilesDir(), "effects/font");
    public static File filtersDir = new File(MyApplication.appContext.getFilesDir(), "filters_v2");
    /**
     * Where star images are downloaded (EffectResourceManager.getImageFile).
     */
    public static File resourceDir = imageEffectsDir;

    static {
        new File(MyApplication.appContext.getFilesDir(), "text");
    }

    /**
     * Both come from the "config_version" preferences file and hold one integer version per
     * downloadable config file; initPrefs fills them lazily and the one editor is reused by every
     * saveVersion.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    /**
     * These keep their defaults until a manifest arrives, and downloadNetConfigs may then
     * overwrite them from the response, so code reading them early in startup sees the defaults.
     */
    public static boolean rateEnabled = true;
    public static boolean effectSaveEnabled = false;
    public static int reviewState = 0;
    /**
     * Set only after a failed server check in showFeedback; being static, it lasts for the whole
     * process rather than for one activity.
     */
    public static boolean feedbackShown;

    public static ConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The order matters: prefs must exist before downloadNetConfigs compares versions, and the
     * folders must exist before downloads write into them.
     */
    public void init() {
        initPrefs();
        createDirectories();
        downloadVersionConfig();
    }

    /**
     * Folder creation happens here, before downloadVersionConfig starts any download into
     * configDir or the effect folders.
     */
    private void createDirectories() {
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        if (!videoEffectsDir.exists()) {
            videoEffectsDir.mkdirs();
        }

        if (!imageEffectsDir.exists()) {
            imageEffectsDir.mkdirs();
        }

        if (!filtersDir.exists()) {
            filtersDir.mkdirs();
        }
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
    }

    /**
     * synchronized together with the early return so that concurrent first calls from getVersion
     * and saveVersion create the preferences and editor just once.
     */
    private synchronized void initPrefs() {
        if (prefs != null && prefsEditor != null) {
            return;
        }
        prefs = MyApplication.appContext.getSharedPreferences("config_version",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public void release() {
    }

    /**
     * The manifest's per-file version numbers drive downloadNetConfigs. On failure only a log line
     * is written and nothing is saved, so the whole check repeats the next time init runs.
     */
    private void downloadVersionConfig() {
        final String url = FileUrlResolver.getInstance().getUrl(true,
            "config_150/version_config.json");
        HttpHelper.get(
                url,
                VersionConfig.class, new HttpHelper.ResponseCallback<VersionConfig>() {
                @Override
                public void onFailure(ErrorInfo error) {
                  Log.e("ConfigManager", "onFailure: ");
                }

                @Override
                public void onSuccess(VersionConfig config) {
                  downloadNetConfigs(config);
                }
        });
    }

    /**
     * A key that was never saved reads as 40, which acts as the bundled assets' version: the
     * server must report more than 40 before a file is downloaded, and getFilterCategories,
     * getFrameCategories and getFrames use a downloaded copy only when the stored value is above
     * 40. Example: a fresh install reads 40; a manifest with filtersCategoryVersion 42 starts the
     * download and, on success, stores 42.
     */
    public int getVersion(String key) {
        if (prefs == null) {
            initPrefs();
        }
        return prefs.getInt(key, 40);
    }

    /**
     * apply writes to disk asynchronously, but getVersion sees the new value at once through the
     * same SharedPreferences object.
     */
    public void saveVersion(String key, int value) {
        if (prefsEditor == null) {
            initPrefs();
        }
        prefsEditor.putInt(key, value).apply();
    }

    /**
     * Each block compares one manifest field with its stored key and, if the server is newer,
     * downloads that file into configDir. A null manifest changes nothing, including the flags at
     * the end.
     */
    private void downloadNetConfigs(VersionConfig config) {
        if (config == null) {
            return;
        }
        // Example: stored 40 and videoShaderCategoryVersion 41 start this download; once 41 is
        // saved, a manifest still at 41 skips it on the next run.
        if (config.videoShaderCategoryVersion > getVersion("video_shader_category_version")) {
            final File file = new File(configDir, "video_effects_category.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                "config_150/video_effects_category.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download video_effects_category.json ****");
            // A callback reporting any state other than SUCCESS returns without saving, so only a
            // completed download advances the key and a failed one is retried on the next run.
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("video_shader_category_version", config.videoShaderCategoryVersion);
            });
        }
        if (config.imageShaderCategoryVersion > getVersion("image_shader_category_version")) {
            final File file = new File(configDir, "image_effects_category.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                "config_150/image_effects_category.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download image_effects_category.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("image_shader_category_version", config.imageShaderCategoryVersion);
            });
        }
        // This writes the same filters_category.json that getFilterCategories reads once
        // filter_category_version is above 40.
        if (config.filtersCategoryVersion > getVersion("filter_category_version")) {
            final File file = new File(configDir, "filters_category.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/filters_category.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download filters_category.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("filter_category_version", config.filtersCategoryVersion);
            });
        }
        // The five effect files downloaded from here on land at the paths in kiraEffectsFile,
        // videoEffectsFile, trendingEffectsFile, imagesEffectsFile and prequelEffectsFile, which
        // getEffectsList reads on every call without checking the stored version.
        if (config.kiraEffectVersion > getVersion("kira_effect_version")) {
            final File file = new File(configDir, "kira_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/kira_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download kira_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("kira_effect_version", config.kiraEffectVersion);
            });
        }
        if (config.videoEffectVersion > getVersion("video_effect_version")) {
            final File file = new File(configDir, "video_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/video_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download video_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("video_effect_version", config.videoEffectVersion);
            });
        }
        if (config.trendingEffectVersion > getVersion("trending_effect_version")) {
            final File file = new File(configDir, "trending_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/trending_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download trending_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("trending_effect_version", config.trendingEffectVersion);
            });
        }
        if (config.imageEffectVersion > getVersion("image_effect_version")) {
            final File file = new File(configDir, "images_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/images_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download images_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("image_effect_version", config.imageEffectVersion);
            });
        }
        if (config.imageShaderEffectVersion > getVersion("image_shader_effect_version")) {
            final File file = new File(configDir, "image_shader_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/image_shader_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download image_shader_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("image_shader_effect_version", config.imageShaderEffectVersion);
            });
        }
        if (config.videoShaderEffectVersion > getVersion("video_shader_effect_version")) {
            final File file = new File(configDir, "video_shader_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/video_shader_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download video_shader_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("video_shader_effect_version", config.videoShaderEffectVersion);
            });
        }

        if (config.prequelEffectVersion > getVersion("prequel_effect_version")) {
            final File file = new File(configDir, "prequel_effects.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/prequel_effects.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download prequel_effects.json ****");
            DownloadManager.getInstance().download(url, url, file, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("prequel_effect_version", config.prequelEffectVersion);
            });
        }
        // This is the only branch that follows the saved version with EffectTagStore.reload.
        if (config.newResConfigVersion > getVersion("new_res_version")) {
            final File resConfigFile = new File(configDir, "new_res_config.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                "config_150/new_res_config.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download new_res_config.json ****");
            DownloadManager.getInstance().download(url, url, resConfigFile, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("new_res_version", config.newResConfigVersion);
                EffectTagStore.reload();
            });
        }
        // package_config.json and res_config.json are the files ResConfigManager reads from
        // configDir; it keeps whatever it has already parsed, so a replaced file is not reread by
        // it during the same process.
        if (config.packageConfigVersion > getVersion("package_version")) {
            final File packageConfigFile = new File(configDir, "package_config.json");
            final String url = FileUrlResolver.getInstance().getUrl(true, "config_150/package_config.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download package_config.json ****");
            DownloadManager.getInstance().download(url, url, packageConfigFile, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("package_version", config.packageConfigVersion);
            });
        }
        if (config.resConfigVersion > getVersion("res_version")) {
            final File resConfigFile = new File(configDir, "res_config.json");
            final String url = FileUrlResolver.getInstance().getUrl(true, "config_150/res_config.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download res_config.json ****");
            DownloadManager.getInstance().download(url, url, resConfigFile, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                saveVersion("res_version", config.resConfigVersion);
            });
        }

        // Both frame files share one version key, saved only after both downloads succeed. If
        // either fails, both are fetched again the next time this runs.
        if (config.frameConfigVersion > getVersion("frame_version")) {
            // Counts successful frame downloads; whichever callback brings it to 2 saves the
            // shared version, whichever file finishes first, and the atomic increment keeps two
            // callbacks on different threads from both seeing 1.
            final AtomicInteger frameDone = new AtomicInteger();
            final File del = new File(configDir, "frame.json");
            final String frame = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/frame.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download frame_category.json ****");
            DownloadManager.getInstance().download(frame, frame, del, (url, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                if (frameDone.incrementAndGet() == 2) {
                    saveVersion("frame_version", config.frameConfigVersion);
                }
            });
            final File frameCategoryFile = new File(configDir, "frame_category.json");
            final String url = FileUrlResolver.getInstance().getUrl(true,
                    "config_150/frame_category.json");
            Log.i("ConfigManager", "***downloadNetConfigs: download frame_category.json ****");
            DownloadManager.getInstance().download(url, url, frameCategoryFile, (url1, current, total, state) -> {
                if (state != DownloadState.SUCCESS) {
                    return;
                }
                if (frameDone.incrementAndGet() == 2) {
                    saveVersion("frame_version", config.frameConfigVersion);
                }
            });
        }
        // These flags are set whenever a manifest arrives, even if no file needs downloading.
        // rateConfigVersion 1 turns rating off, uploadConfigVersion 1 turns effect saving on and a
        // nonzero review replaces reviewState; any other value leaves the current setting instead
        // of restoring a default.
        if (config.rateConfigVersion == 1) {
            rateEnabled = false;
        }
        if (config.uploadConfigVersion == 1) {
            effectSaveEnabled = true;
        }
        if (config.review != 0) {
            reviewState = config.review;
        }
    }

    public List<Effect> getEffects() {
        return getEffectsList(null);
    }

    /**
     * A new combined list is built on each call by reading and parsing all five files again, so
     * callers may modify it. The order is trending, image, prequel, kira, then video effects,
     * because everything is appended onto the parsed trending list.
     */
    public List<Effect> getEffectsList(String source) {
        // The last argument is the type given to entries whose type is -1: video 2, images 4, kira
        // 6, prequel 10; trending passes -1, so its untyped entries stay -1.
        List<Effect> videoEffects = loadEffectList(videoEffectsFile.getPath(), "config/video_effects.json", false, 2);
        List<Effect> imageEffects = loadEffectList(imagesEffectsFile.getPath(), "config/images_effects.json", false, 4);
        List<Effect> trendingEffects = loadEffectList(trendingEffectsFile.getPath(), "config/trending_effects.json", false, -1);
        List<Effect> kiraEffects = loadEffectList(kiraEffectsFile.getPath(), "config/kira_effects.json", false, 6);
        List<Effect> prequelEffects = loadEffectList(prequelEffectsFile.getPath(), "config/prequel_effects.json", false, 10);
        trendingEffects.addAll(imageEffects);
        trendingEffects.addAll(prequelEffects);
        trendingEffects.addAll(kiraEffects);
        trendingEffects.addAll(videoEffects);
        return trendingEffects;
    }

    /**
     * Category lists come from the bundled assets in both branches, and isShader true makes
     * loadEffectList skip the downloaded file too, so this result depends only on bundled assets.
     */
    public List<Category<Effect>> getShaderCategories(boolean isVideoEffect) {
        List<Category<Effect>> categories;
        List<Effect> shaderEffects;
        try {
            if (isVideoEffect) {
                categories = JsonUtil.parse(AssetReader.readAssetText("config/video_effects_category.json"),
                        new TypeReference<List<Category<Effect>>>() {
                        });
                shaderEffects = loadEffectList(videoShaderEffectsFile.getPath(), "config/video_shader_effects.json", true, 0);
            } else {
                categories = JsonUtil.parse(AssetReader.readAssetText("config/image_effects_category.json"),
                        new TypeReference<List<Category<Effect>>>() {
                        });
                shaderEffects = loadEffectList(imageShaderEffectsFile.getPath(), "config/image_shader_effects.json", true, 0);
            }
            // Attaches each effect whose tag equals a group name; an effect matching groups in
            // several categories is added to each, a group name listed twice passes its effects to
            // addGroupItem twice, and categories with null groups get no items.
            for (Category<Effect> category : categories) {
                if (category.groups == null) {
                    continue;
                }
                for (String s : category.groups) {
                    for (Effect shaderEffect : shaderEffects) {
                        if (!s.equals(shaderEffect.tag)) {
                            continue;
                        }
                        category.addGroupItem(shaderEffect);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading, parsing or matching yields an empty list instead of an
            // exception.
            categories = new ArrayList<>(1);
        }
        return categories;
    }

    /**
     * Reads the downloaded file at setPath unless isShader is set, and falls back to the asset at
     * defaultSetPath when that read gives null. An empty downloaded file is not treated as missing
     * here, unlike the TextUtils.isEmpty checks elsewhere, so its text is handed to the parser.
     * Any exception produces an empty list.
     */
    private List<Effect> loadEffectList(String setPath, String defaultSetPath, boolean isShader, int defEffectType) {
        List<Effect> effects;
        String content;
        try {
            content = isShader ? null : FileUtil.readText(setPath);
            if (content == null) {
                content = AssetReader.readAssetText(defaultSetPath);
            }
            effects = JsonUtil.parse(content, new TypeReference<List<Effect>>() {
            });
            // Example: with defEffectType 4, an entry of type -1 becomes 4 and an entry of type 3
            // stays 3.
            for (Effect effect : effects) {
                if (effect.type != -1) {
                    continue;
                }
                effect.type = defEffectType;
            }
        } catch (Exception e) {
            e.printStackTrace();
            effects = new ArrayList<>(1);
        }
        return effects;
    }

    public String getVideoEffectsPath() {
        return ConfigManager.videoEffectsDir.getPath();
    }

    /**
     * The downloaded filters_category.json is used only after a version above the default 40 has
     * been saved, and the bundled asset when that file's text is null or empty. Groups are filled
     * from getEffects, so each call also reparses the five effect files.
     */
    public List<Category<Effect>> getFilterCategories() {
        List<Category<Effect>> categories;
        try {
            String content = null;
            if (getVersion("filter_category_version") > 40) {
                content = FileUtil.readText(filtersCategoryFile.getPath());
            }
            if (TextUtils.isEmpty(content)) {
                content = AssetReader.readAssetText("config/filters_category.json");
            }
            categories = JsonUtil.parse(content, new TypeReference<List<Category<Effect>>>() {
            });
            List<Effect> filterEffects = getEffects();

            for (Category<Effect> category : categories) {
                if (category.groups == null) {
                    continue;
                }
                for (String s : category.groups) {
                    for (Effect filterEffect : filterEffects) {
                        if (!s.equals(filterEffect.tag)) {
                            continue;
                        }
                        category.addGroupItem(filterEffect);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the downloaded copy keeps the next call from parsing the same file again;
            // filter_category_version is left as it was, and the delete happens even when the
            // failure came from the asset.
            FileUtil.deleteFile(ConfigManager.filtersCategoryFile);
            categories = new ArrayList<>(1);
        }
        return categories;
    }

    /**
     * frame_category.json and frame.json share the frame_version key, so this method and getFrames
     * switch to the downloaded copies at the same moment.
     */
    public List<Category<Frame>> getFrameCategories() {
        List<Category<Frame>> categories;
        try {
            String content = null;
            if (getVersion("frame_version") > 40) {
                content = FileUtil.readText(frameCategoryFile.getPath());
            }
            if (TextUtils.isEmpty(content)) {
                content = AssetReader.readAssetText("frame/frame_category.json");
            }
            categories = JsonUtil.parse(content, new TypeReference<List<Category<Frame>>>() {
            });
            List<Frame> frameEffects = getFrames();

            for (Category<Frame> category : categories) {
                if (category.groups == null) {
                    continue;
                }
                for (String s : category.groups) {
                    for (Frame frame : frameEffects) {
                        // Matching is by substring, not equality: a group name containing the
                        // frame's category attaches the frame. Example: group "love_heart" picks
                        // up frames whose category is "love" and those whose category is "heart".
                        // A null frame category makes contains throw, which sends the whole call
                        // to the catch.
                        if (!s.contains(frame.category)) {
                            continue;
                        }
                        category.addGroupItem(frame);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the category file is deleted here; frame.json and frame_version stay, so
            // getFrames keeps using the downloaded frame list.
            FileUtil.deleteFile(ConfigManager.frameCategoryFile);
            categories = new ArrayList<>(1);
        }
        return categories;
    }

    /**
     * Returns a freshly parsed list on every call; getFrameCategories calls this each time it
     * builds categories.
     */
    public List<Frame> getFrames() {
        List<Frame> frames;
        try {
            String content = null;
            if (getVersion("frame_version") > 40) {
                content = FileUtil.readText(frameFile.getPath());
            }
            if (TextUtils.isEmpty(content)) {
                content = AssetReader.readAssetText("frame/frame.json");
            }
            frames = JsonUtil.parse(content, new TypeReference<List<Frame>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            frames = new ArrayList<>(1);
        }
        return frames;
    }

    /**
     * The dialog appears only when checkServer reports onServiceFailed; otherwise feedbackShown
     * stays false, so a later call checks the server again.
     */
    public void showFeedback(Activity activity) {
        if (feedbackShown) {
            return;//该入口只需拉起一次
        }
        FileUrlResolver.getInstance().checkServer(new ServerCallback() {
            @Override
            public void onServiceFailed() {
                // Any exception from building or showing the dialog is swallowed and feedbackShown
                // is still set afterwards, so a dialog that failed to show is not retried.
                try {
                    ServiceFailedDialog.Builder builder = new ServiceFailedDialog.Builder(activity);
                    builder.setOkListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setFeedbackListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FeedbackManager.getInstance().openFeedback(activity);
                        }
                    });
                    builder.build().show();
                } catch(Exception e) {
                }
                feedbackShown = true;
            }
        });
    }
}
