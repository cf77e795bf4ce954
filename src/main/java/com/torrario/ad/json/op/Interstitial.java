/*
 * Data holder for an op interstitial campaign with a start and end string and its candidate apps;
 * each app builds its portrait and landscape creative image URLs from its id when no creative was
 * supplied.
 */
package com.torrario.ad.json.op;

import com.torrario.ad.Constants;
import com.torrario.ad.json.BaseAds;

/**
 * the interstitial of op
 */
public class Interstitial {
    public String start;
    public String end;
    public Content[] apps;
    public static class Content extends BaseAds{
        public int locale;
        public String[] excludes;
        public String[] includes;
        public String[] tags;
        public String url_prefix;
        public Creative creative;

        public Creative getCreative() {
            String prefix;
            // A missing url_prefix falls back to the built-in host, while any non-null value, even
            // an empty one, is used as given.
            if(url_prefix==null){
                prefix="http://creatives.example/d2/";
            }
            else{
                prefix=url_prefix;
            }
            // Built once and cached in the field, so later calls return the same object even if
            // url_prefix changes afterwards.
            if(creative==null){
                creative=new Creative();
                // Keeps the part after the last dot, e.g. id a.b.game gives game; an id with no
                // dot is used whole because lastIndexOf returns -1 and substring starts at 0.
                String fileName=id.substring(id.lastIndexOf(".")+1);
                creative.portrait=prefix+Constants.URL_IMAGE_PREFIX+fileName+".png";
                creative.landscape=prefix+Constants.URL_IMAGE_PREFIX+fileName+"_l.png";
            }
            return creative;
        }

        public static class Creative{
            public String portrait;
            public String landscape;
        }
    }

}
