/*
 * Holds two string lists, mediumList and highList, with no logic of its own.
 */
package com.prilaren.indieb.bean;

import java.util.List;

public class CPUConfig {
    public List<String> mediumList;
    public List<String> highList;
}
