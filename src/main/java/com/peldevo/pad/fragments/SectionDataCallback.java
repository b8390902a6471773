package com.peldevo.pad.fragments;

import com.peldevo.pad.model.SectionData;

/**
 * Callback for changes to section data and for loaded SectionData.
 */
public interface SectionDataCallback
{
    void onDataChanged();
    
    void onSectionDataLoaded(SectionData data);
}
