/*
 * Plain serializable holder of one detail ad. AppDataApi.fetchAdvertisement fills it field by
 * field and stores it through AppStorage.
 */
package com.peldevo.pad.ads;

import java.io.Serializable;

/**
 * An ad block of the article page template: url and data fill {ADS_URL} and {ADS_DATA}, type
 * fills {ADS_TYPE}; trackUrl is pinged when the article is shown.
 */
public final class DetailAd implements Serializable {
    public String data;
    public long endTime;
    public long startTime;
    public String trackUrl;
    public int type;
    public String url;

    public DetailAd() {
    }
}
