/*
 * Displays a plain list of ArticleTag titles. It uses the same cell layout, background and text
 * color as the tag management grid, but has no drag state and no disabled first item. The list
 * given to the constructor is used directly, and each getView call inflates a fresh cell.
 */
package com.peldevo.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.model.ArticleTag;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表的适配器
 * 
 */
public final class TagTabAdapter extends BaseAdapter {

    /** 显示的标签列表 */
    private List tags = new ArrayList();

    /** 布局解释器 */
    private LayoutInflater inflater;
    private ThemeManager theme;

    /** 基础容器 */
    private BaseActivity activity;

    /**
     * 构造函数
     * 
     * @param activity
     *            基础容器UI
     * @param tags
     *            待显示的元素
     */
    public TagTabAdapter(BaseActivity activity, List tags) {
	inflater = LayoutInflater.from(activity);
	// Elements must be ArticleTag, since getView casts each one.
	this.tags = tags;
	this.activity = activity;
	theme = ThemeManager.getInstance();
    }

    public final int getCount() {
	return tags.size();
    }

    public final Object getItem(int position) {
	return tags.get(position);
    }

    public final long getItemId(int position) {
	return position;
    }

    public final View getView(final int position, View convertView,
	    ViewGroup parent) {
	// convertView is ignored and a new cell is inflated on every call, so cells are never
	// recycled.
	convertView = inflater.inflate(R.layout.tab_manage_item, null);
	TextView title = (TextView) convertView.findViewById(R.id.title);
	ArticleTag arTag = (ArticleTag) tags.get(position);
	title.setText(arTag.getTitle());

	theme.setBackground(title, R.drawable.tab_manage_item_background);
	theme.setTextColor(title, R.color.tab_manage_item_text_color);

	return convertView;
    }
}
