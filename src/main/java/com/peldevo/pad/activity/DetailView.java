/*
 * Abstract frame layout used as one page of the detail pager. Subclasses must provide paging,
 * image display, refresh, titles and theming. Title content, listeners and font size do nothing
 * unless a subclass overrides them.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class DetailView extends FrameLayout {

	public DetailView(Context context) {
		super(context);
	}

	public DetailView(Context context, AttributeSet attributeset) {
		this(context, attributeset, 0);
	}

	public DetailView(Context context, AttributeSet attributeset, int style) {
		super(context, attributeset, style);
	}

	public abstract void setPreviousTitle(String title);

	public abstract void setNextTitle(String title);

	public void setTopContent(String content) {
	}

	public void setTreadContent(String content) {
	}

	public void setOnChangeArticleListener(ArticleChangeListener articlechangelistener) {
	}

	/**
	 * DetailPadActivity.hasNext returns this result directly.
	 */
	public abstract boolean pageDown();

	public abstract void showImages();

	public abstract boolean pageUp();

	/**
	 * Protected, so it can be called only by subclasses or code in this package, such as
	 * DetailPadActivity.
	 */
	protected abstract void refresh();

	public void setFontSize(int size) {
	}

	public void setOnScrollToEndListener(Marker marker) {
	}

	public abstract void applyTheme();
}
