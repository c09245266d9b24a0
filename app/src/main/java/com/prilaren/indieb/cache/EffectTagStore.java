package com.prilaren.indieb.cache;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.indieb.bean.NewResource;
import com.prilaren.utils.FileUtil;
import com.prilaren.utils.JsonUtil;

import java.io.File;

/**
 * The "new" badges of the filter list, from configDir/new_res_config.json: a tag of
 * newFilterGroups is a new group, a tag of newEffectGroups has newly published effects. A tag
 * stays new until it is viewed; the viewed mark (in ConfigPrefs) holds for the config version it
 * was made under, so a later publish shows the badge again.
 */
public class EffectTagStore {

    private static NewResource newResource;

    static {
        reload();
    }

    public static synchronized void reload() {
        String content = FileUtil.readText(new File(ConfigManager.configDir, "new_res_config.json").getPath());
        try {
            newResource = content == null ? null : JsonUtil.parse(content, new TypeReference<NewResource>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            newResource = null;
        }
    }

    public static synchronized boolean isNewTag(String tag) {
        return newResource != null && !newResource.isNewFilterGroupsNull()
                && newResource.newFilterGroups.contains(tag) && !isViewed(tag);
    }

    public static synchronized boolean hasNewPublish(String tag) {
        return newResource != null && !newResource.isNewEffectGroupsNull()
                && newResource.newEffectGroups.contains(tag) && !isViewed(tag);
    }

    public static void markTagViewed(String tag) {
        ConfigPrefs.putInt("tag_viewed_" + tag, ConfigManager.getInstance().getVersion("new_res_version"));
    }

    private static boolean isViewed(String tag) {
        return ConfigPrefs.getInt("tag_viewed_" + tag) >= ConfigManager.getInstance().getVersion("new_res_version");
    }
}
