/*
 * Caches a reply row's views so a recycled row is refilled without repeated findViewById calls.
 */
package com.peldevo.pad.feedback;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

final class ChildViewHolder
{
    FrameLayout avatarFrame;
    ImageView avatar;
    TextView title;
    TextView time;
    TextView content;
}
