/*
 * Feeds a Gallery with one thumbnail per image URL. Each position gets a single ImageView, kept in
 * thumbs and reused in place of convertView. Its image is requested only after markLoaded has
 * reported that URL, and only once, with the view's tag serving as the marker. clearCache empties
 * the views and the map, so getView builds fresh ones later.
 */
package com.peldevo.pad.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.peldevo.image.ImageManager;
import com.peldevo.pad.activity.WebImageViewerActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 看图页底部的缩略图条。原图下载完（markLoaded）的才显示缩略图，每张只建一次，clearCache 在离开时放掉它们。
 */
public final class ImageGalleryAdapter extends BaseAdapter {
	private final String[] imageUrls;
	private final int thumbWidth;
	private final int thumbHeight;
	private final WebImageViewerActivity activity;
	private final SparseArray<ImageView> thumbs = new SparseArray<ImageView>();
	/**
	 * Synchronized because markLoaded adds from another thread while getView reads on the UI
	 * thread.
	 */
	private final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

	public ImageGalleryAdapter(String[] imageUrls, int thumbWidth, int thumbHeight, WebImageViewerActivity activity) {
		this.imageUrls = imageUrls;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		this.activity = activity;
	}

	public final int getCount() {
		return imageUrls.length;
	}

	public final Object getItem(int position) {
		return imageUrls[position];
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each position keeps its own view, so a thumbnail never briefly
		// shows another image.
		ImageView thumb = thumbs.get(position);
		if (thumb == null) {
			thumb = new ImageView(activity);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
			thumbs.put(position, thumb);
		}
		// A tagged view has already started loading. A URL not yet marked leaves the view blank
		// until a getView that comes after markLoaded.
		if (thumb.getTag() == null && loaded.contains(imageUrls[position])) {
			thumb.setTag(imageUrls[position]);
			ImageManager.loadSized(imageUrls[position], thumb, thumbWidth, thumbHeight);
		}
		return thumb;
	}

	/** The full image of url is on disk (preload thread); its thumbnail shows on the next refresh. */
	public final void markLoaded(String url) {
		loaded.add(url);
	}

	/** Drops the thumbnails; they are loaded again if the gallery shows them later. */
	public final void clearCache() {
		for (int i = 0; i < thumbs.size(); i++) {
			thumbs.valueAt(i).setImageDrawable(null);
		}
		thumbs.clear();
	}
}
