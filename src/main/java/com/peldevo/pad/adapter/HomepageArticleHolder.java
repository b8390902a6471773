/*
 * Caches the child views of one homepage row so HomepageArticleAdapter can rebind recycled rows
 * without repeating view lookups. It also keeps a reference to the adapter that created it.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表视图容器
 */
public final class HomepageArticleHolder {

    public TextView operType, title, timeAuthor, operTime;
    public TextView operContent;
    public ImageView articleImage, operIcon;
    public RelativeLayout operLayout, retweetLayout;
    final HomepageArticleAdapter owner;

    public HomepageArticleHolder(HomepageArticleAdapter homepagearticleadapter) {
	owner = homepagearticleadapter;
    }
}
