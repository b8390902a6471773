/*
 * Caches the title, delete and move views of one section row for SectionOperAdapter, along with
 * the adapter that created it.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 管理栏目删除与移动动作的容器
 * 
 */
final class SectionOperHolder {
    public TextView title;
    ImageView deleteButton;
    ImageView moveButton;
    final SectionOperAdapter owner;

    SectionOperHolder(SectionOperAdapter sectionOperAdapter) {
	owner = sectionOperAdapter;
    }

}
