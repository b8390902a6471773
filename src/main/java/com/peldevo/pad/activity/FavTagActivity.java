/*
 * Base for favorite tag screens. onCreate builds the cloud favorite section and an empty
 * SectionData carrying that section's id and type, which subclasses fill and display through
 * showItems.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;

import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;

import java.util.ArrayList;

public abstract class FavTagActivity extends BaseActivity{
    Section section;
    SectionData sectionData = new SectionData();

    FavoriteLoadTask itemListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = SectionFactory.createCloudFavorite();

        sectionData.setSectionId(section.getId());
        sectionData.setSectionType(section.getSectionType());
        sectionData.setItems(new ArrayList<>());
    }

    protected abstract void showItems(ArrayList items);

}
