package com.peldevo.pad.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the views of one home_grid_item so a rebind skips the lookups.
 */
final class SectionGridHolder {
    TextView title;
    ImageView cover;
    LinearLayout deleteLayout;
    ImageView groupIcon;
    TextView updateNum;
    FrameLayout foreground;
    RelativeLayout bottomBar;
}
