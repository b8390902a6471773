/*
 * Serializable record of one ad entry, all public fields; AppStorage saves and loads it.
 */
package com.peldevo.pad.data;

import java.io.Serializable;

public final class AdData implements Serializable {
    public long endTime;
    public int position;
    public long startTime;
    public int type;
    public String url;
    public float weight;

    public AdData() {
    }
}
