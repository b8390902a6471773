/*
 * Holds a picker row's image and name views; the holder is stored as the row's tag.
 */
package com.peldevo.pad.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class WidgetRowHolder {
	ImageView image;
	TextView name;
}
