/*
 * Loads Samsung model names from a bundled JSON array into a static list, and tells whether the
 * device brand is Samsung.
 */
package com.prilaren.indieb.util;

import android.content.Context;
import android.os.Build;

import com.prilaren.utils.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SamsungModels {

    private static List<String> samsungModels = new ArrayList<>();

    /**
     * Appends each object's "deviceModel", so a second call adds duplicates; a parse error stops
     * the loop but keeps names already added.
     */
    public static void loadSamsungModels(Context context) {

        try (InputStream inputStream = context.getAssets().open("samsung/samsungJSeriesModelList.json")) {
            String jsonStr = FileUtil.readString(inputStream);
            JSONArray samsungModelArray = new JSONArray(jsonStr);
            int length = samsungModelArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject obj = samsungModelArray.getJSONObject(i);
                samsungModels.add(obj.getString("deviceModel"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSamsung() {
        // Exact, case-sensitive match on Build.BRAND.
        return Build.BRAND.equals("samsung");
    }
}
