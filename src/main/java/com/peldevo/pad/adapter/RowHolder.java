/*
 * Holds the views of one list row: its title, description, icon, image, icon frame, download
 * button and divider.
 */
package com.peldevo.pad.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder {
	View divider;

	TextView title;
	TextView description;

	ImageView iconImage;

	ImageView descImage;
	Button downloadButton;

	ImageView iconFrame;
}
