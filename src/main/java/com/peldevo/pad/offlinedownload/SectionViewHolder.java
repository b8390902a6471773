/*
 * Caches one list row's child views as its tag, so rebinding skips findViewById.
 */
package com.peldevo.pad.offlinedownload;

import android.widget.ImageView;
import android.widget.TextView;

final class SectionViewHolder {
	ImageView cancelIcon;
	TextView titleView;
	TextView infoView;
	TextView canceledView;
	ImageView loadingIcon;
	ImageView finishIcon;
}
