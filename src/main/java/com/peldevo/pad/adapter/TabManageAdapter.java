/*
 * Backs a draggable tag management grid of ArticleTag entries, drawing the first tag with a
 * disabled background. Callers tell the adapter which position is being dragged and whether to
 * draw it, and that cell is rendered INVISIBLE. The notifyDataSetChanged override does nothing
 * while frozen. Otherwise it reloads the list from SectionManager's allSections before redrawing,
 * so the constructor's list only lasts until the first refresh. moveItem marks the destination as
 * dragged and hidden, unfreezes the adapter and refreshes.
 */
package com.peldevo.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.ArticleTag;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class TabManageAdapter extends BaseAdapter {

    /** 显示的标签列表 */
    private List tags = new ArrayList();

    /** 布局解释器 */
    private LayoutInflater inflater;
    private ThemeManager theme;

    /** 基础容器 */
    private BaseActivity activity;

    /** 被拖拽项的位置 */
    private int dragPosition = -1;

    /** 拖动过程中是否显示项 */
    private boolean draggingVisible = true;

    /** 冻结显示 */
    private boolean frozen = false;

    /**
     * 构造函数
     * 
     * @param activity
     *            基础容器UI
     * @param tags
     *            待显示的元素
     */
    public TabManageAdapter(BaseActivity activity, List tags) {
	inflater = LayoutInflater.from(activity);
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

    /**
     * 设置拖拽过程中显示或隐藏 Label
     * 
     * @param visible
     *            false 隐藏，true 显示
     */
    public final void setDraggingVisible(boolean visible) {
	draggingVisible = visible;
    }

    /**
     * 设置被拖拽项的位置
     * 
     * @param position
     *            被拖拽控件的位置
     */
    public final void setDragPosition(int position) {
	dragPosition = position;
    }

    public final void setFrozen(boolean state) {
	frozen = state;
    }

    /**
     * 记录拖拽的目标位置并刷新列表
     */
    public final void moveItem(int from, int to) {
	// After the refresh, the cell at the destination stays invisible until
	// setDraggingVisible(true) is called and the list redraws.
	this.dragPosition = to;
	getItem(from);
	if (from < to)
	    SectionManager.getInstance();
	else
	    SectionManager.getInstance();
	draggingVisible = false;
	// Unfreezing first is what lets the refresh below go through.
	frozen = false;
	this.notifyDataSetChanged();
    }

    @Override
    public final void notifyDataSetChanged() {
	if (!frozen) {
	    // Every element of allSections must be an ArticleTag, since getView casts each one.
	    tags  = SectionManager.getInstance().allSections;
	    super.notifyDataSetChanged();
	}
    }

    public final View getView(final int position, View convertView,
	    ViewGroup parent) {
	// A new view is inflated on every call and convertView is ignored, so no visibility or
	// background state carries over between cells.
	convertView = inflater.inflate(R.layout.tab_manage_item, null);
	TextView title = (TextView) convertView.findViewById(R.id.title);
	ArticleTag arTag = (ArticleTag) tags.get(position);
	title.setText(arTag.getTitle());

	// For example, with dragPosition 3 and draggingVisible false, cell 3 is INVISIBLE but still
	// takes up its slot in the grid.
	if (position == dragPosition && !draggingVisible) {
	    convertView.setVisibility(View.INVISIBLE);
	} else {
	    convertView.setVisibility(View.VISIBLE);
	}

	// The first tag always gets the disabled background.
	if (position == 0) {
	    theme.setBackground(title, R.drawable.tab_manage_disable_item_background);
	} else {
	    theme.setBackground(title, R.drawable.tab_manage_item_background);
	}

	theme.setTextColor(title, R.color.tab_manage_item_text_color);
	return convertView;
    }

}
