package com.prilaren.indieb.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.indieb.cache.BillingHelper;

/**
 * One entry of package_config.json: an effect package by tag, with its preview video.
 */
public class ResPackage {

    public String tag;

    public String video;

    public boolean isPro;

    /**
     * Free packages are open to everyone, pro ones to paying users.
     */
    @JsonIgnore
    public boolean isUnlocked() {
        return !isPro || BillingHelper.isVip();
    }
}
