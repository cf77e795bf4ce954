package com.torrario.ad.json.op;

import com.torrario.ad.Constants;
import com.torrario.ad.json.BaseAds;

/**
 * an app of the more-apps list
 */
public class App extends BaseAds {
    public String name;
    public String price;
    public String icon;

    /**
     * Without an icon URL in the data, it is built like the creatives: id "a.b.game" gives ic_game.png.
     */
    public String getIcon() {
        if (icon == null) {
            icon = Constants.URL_RESOURCE_PREFIX + Constants.URL_ICON_PREFIX + id.substring(id.lastIndexOf(".") + 1) + ".png";
        }
        return icon;
    }
}
