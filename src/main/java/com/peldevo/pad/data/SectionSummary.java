/*
 * Serializable summary of one section: id, name, icon, URL, count and two timestamps.
 */
package com.peldevo.pad.data;

import java.io.Serializable;

public final class SectionSummary implements Serializable {
    public int count;
    public long createdTime;
    public String icon;
    public long lastUpdated;
    public String name;
    public String sectionId;
    public String url;

    public SectionSummary() {
    }
}
