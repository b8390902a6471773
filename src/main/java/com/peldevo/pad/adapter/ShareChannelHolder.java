/*
 * Holds the icon and title views of one share panel cell so recycled cells skip view lookups.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ShareChannelHolder {

    ImageView icon;
    TextView title;

}
