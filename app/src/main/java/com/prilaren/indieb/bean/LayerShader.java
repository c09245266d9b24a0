/*
 * Pairs a shader name with an integer type for JSON, and the name is left out of the output when
 * null.
 */
package com.prilaren.indieb.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Description: 描述每层的混合模式
 */
public class LayerShader {
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("shaderName")
    public String shaderName;

    @JsonProperty("type")
    public int type;
}
