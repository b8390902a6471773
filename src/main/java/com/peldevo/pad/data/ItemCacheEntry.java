/*
 * Serializable record pairing an Item with section id, paging numbers and start and end times.
 */
package com.peldevo.pad.data;

import com.peldevo.pad.model.Item;

import java.io.Serializable;

public final class ItemCacheEntry implements Serializable {
    public long endTime;
    public Item item;
    public int pageCount;
    public int pageNo;
    public String sectionId;
    public long startTime;

    public ItemCacheEntry() {
    }
}
