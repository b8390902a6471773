/*
 * Serializable holder with public fields and no logic. Advertisement.getTargetSectionAd looks one
 * up by section and returns it only between startTime and endTime.
 */
package com.peldevo.pad.data;

import java.io.Serializable;

/**
 * An ad shown on a home section tile: the cover image that replaces the section's own, the URL
 * pinged when the tile is shown (trackUrl) and the one pinged when it is opened (url).
 */
public final class SectionAd implements Serializable {
    public long endTime;
    public String imageUrl;
    public int sectionType;
    public String sectionId;
    public long startTime;
    public String trackUrl;
    public String url;

    public SectionAd() {
    }
}
