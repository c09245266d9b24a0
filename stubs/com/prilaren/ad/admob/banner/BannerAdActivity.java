package com.prilaren.ad.admob.banner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the banner ad service's activity (an ad service, not rebuilt here): it shows no ad,
 * so enabling or disabling the banner changes nothing.
 */
public class BannerAdActivity extends AppCompatActivity {

    public void setBannerAdEnabled(boolean enabled) {
    }
}
