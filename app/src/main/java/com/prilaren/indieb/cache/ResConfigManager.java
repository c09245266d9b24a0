/*
 * Loads and caches two JSON configs: a list of resource summaries from res_config.json and a map
 * of packages keyed by tag from package_config.json. Each prefers the copy in ConfigManager's
 * configDir and falls back to the bundled asset when that file's text is null or empty. Both
 * loaders are synchronized on the class, so the background preload and callers on other threads
 * parse each file once, and the parsed result is kept for the rest of the process.
 */
package com.prilaren.indieb.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.indieb.resource.ResPackage;
import com.prilaren.indieb.resource.ResSummary;
import com.prilaren.indieb.util.AssetReader;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.utils.FileUtil;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ResConfigManager {

    public static File configDir = ConfigManager.configDir;
    public static File resConfigFile;
    public static File packageConfigFile;

    private static ResConfigManager instance = new ResConfigManager();
    /**
     * Stays null when parsing throws IOException, so each later loadResSummaries call reads and
     * parses again.
     */
    private static List<ResSummary> resSummaries;
    /**
     * Created before parsing, so a failed parse leaves an empty map that is kept; later
     * getResPackage calls then return null for every tag without reading the file again.
     */
    private static HashMap<String, ResPackage> packageMap;

    /**
     * Creating the singleton starts loading summaries on a background thread.
     */
    private ResConfigManager() {
        //preload
        ThreadManager.getInstance().execute(() -> resSummaries = loadResSummaries());
    }

    public static ResConfigManager getInstance() {
        return instance;
    }

    /**
     * Loads the summaries first if the preload has not finished. Returns null when they failed to
     * parse; otherwise index must lie within the list.
     */
    public ResSummary getResSummary(int index) {
        if (loadResSummaries() != null) {
            return resSummaries.get(index);
        }
        return null;
    }

    public synchronized static List<ResSummary> loadResSummaries() {
        if (resSummaries == null) {
            if (resConfigFile == null) {
                resConfigFile = new File(configDir, "res_config.json");
            }
            String content = FileUtil.readText(resConfigFile.getPath());
            if (TextUtils.isEmpty(content)) {
                content = AssetReader.readAssetText("res_config.json");
            }
            try {
                resSummaries = JsonUtil.parse(content, new TypeReference<List<ResSummary>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resSummaries;
    }

    public synchronized static ResPackage getResPackage(String pkgTag) {
        if (packageMap == null) {
            packageMap = new HashMap<>();
            if (packageConfigFile == null) {
                packageConfigFile = new File(configDir, "package_config.json");
            }
            String content = FileUtil.readText(packageConfigFile.getPath());
            if (TextUtils.isEmpty(content)) {
                content = AssetReader.readAssetText("package_config.json");
            }
            try {
                List<ResPackage> packages = JsonUtil.parse(content, new TypeReference<List<ResPackage>>() {
                });
                for (ResPackage pkg : packages) {
                    // A tag that appears twice keeps the later package.
                    packageMap.put(pkg.tag, pkg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A null tag still triggers the first load but returns null.
        if (pkgTag != null) {
            return packageMap.get(pkgTag);
        }
        return null;
    }
}
