/*
 * Holds the views of one section row, kept as the row's tag for reuse.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SectionViewHolder {
	public ImageView avatar;
	public ImageView rightImage;
	public TextView title;
	public TextView subtitle;

    final SectionAdapter owner;
    
    SectionViewHolder(SectionAdapter owner) {
        this.owner = owner;
    }
}
