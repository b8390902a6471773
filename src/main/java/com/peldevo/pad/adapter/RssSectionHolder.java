/*
 * Caches the title and right-side icon of one RSS list row for RssSectionAdapter, along with the
 * adapter that created it.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * RssList 列表栏目
 */
final class RssSectionHolder {

    /** 订阅项的名称 */
    public TextView title;

    /** 订阅列表右侧的图标 */
    public ImageView rightImage;

    final RssSectionAdapter owner;

    RssSectionHolder(RssSectionAdapter rssadapter) {
	owner = rssadapter;
    }

}
