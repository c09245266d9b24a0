/*
 * Reads and writes integers in the "config" preferences file, returning 0 for a missing key and
 * doing nothing when the preferences object is null; putInt writes asynchronously through apply.
 */
package com.prilaren.indieb.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.indieb.MyApplication;

public class ConfigPrefs {

  private static SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("config",
      Context.MODE_PRIVATE);

  public static int getInt(String key) {
    if (prefs == null) {
      return 0;
    }
    return prefs.getInt(key, 0);
  }

  public static void putInt(String key, int value) {
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(key, value);
    edit.apply();
  }
}
