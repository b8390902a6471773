/*
 * Caches the four views of one tablet grid cell so that binding avoids repeated findViewById
 * calls.
 */
package com.peldevo.pad.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldevo.widgets.SectionImageView;

final class SectionPageHolder {
    TextView title;
    SectionImageView cover;
    TextView firstItemTitle;
    FrameLayout foreground;
}
