package com.prilaren.indieb.resource;

import java.util.List;

/**
 * One entry of res_config.json: a resource card of the main screen. The resource screen shows its
 * video and texts, then its packages (or, for one package, the effects of that tag).
 */
public class ResSummary {

    public List<String> packages;

    public String video;

    public String mainText;

    public String subText;

    public String firstdsp;
}
