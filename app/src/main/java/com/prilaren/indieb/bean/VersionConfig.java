/*
 * Jackson-mapped holder of integer version numbers, one per remote config or effect set, read from
 * a JSON document. Each field starts at 0 and keeps that value when the JSON has no matching key.
 */
package com.prilaren.indieb.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionConfig {

    /**
     * Plain integer read from the same JSON; nothing in this class gives it a meaning beyond its
     * value.
     */
    @JsonProperty
    public int review;


    @JsonProperty
    public int videoShaderEffectVersion;//video shader effects
    @JsonProperty
    public int videoShaderCategoryVersion;
    @JsonProperty
    public int imageShaderEffectVersion;//image shader effects
    @JsonProperty
    public int imageShaderCategoryVersion;
    @JsonProperty
    public int filtersCategoryVersion;
    @JsonProperty
    public int kiraEffectVersion;//kira effects
    @JsonProperty
    public int prequelEffectVersion;
    @JsonProperty
    public int trendingEffectVersion;//trending videoEffects
    @JsonProperty
    public int frameConfigVersion;
    @JsonProperty
    public int rateConfigVersion;
    @JsonProperty
    public int resConfigVersion;
    @JsonProperty
    public int newResConfigVersion;
    @JsonProperty
    public int videoEffectVersion;
    @JsonProperty
    public int imageEffectVersion;
    @JsonProperty
    public int packageConfigVersion;
    @JsonProperty
    public int uploadConfigVersion;
}
