/*
 * Holds the views of one sticky comment header, kept as the header view's tag so the header can be
 * reused.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CommentHeaderHolder {

	LinearLayout container;

    final CommentAdapter owner;
    ImageView iconView;
    TextView titleView;

    CommentHeaderHolder(CommentAdapter owner) {
        this.owner = owner;
    }

}
