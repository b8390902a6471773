/*
 * Caches a feedback row's views so recycled rows skip findViewById lookups.
 */
package com.peldevo.pad.feedback;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder
{
    ImageView avatar;
    TextView title;
    TextView time;
    TextView content;
}
